package com.velrilio.sdk.strategy;

import android.content.ContentValues;
import android.database.Cursor;

import com.czhj.sdk.common.ClientMetadata;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.FreEntity;

import java.util.ArrayList;
import java.util.List;

public class FrequencyController {

    private static final String TABLE = "table_frequency";

    private static FrequencyController instance;

    public static FrequencyController getInstance() {
        if (instance == null) {
            synchronized (FrequencyController.class) {
                if (instance == null) {
                    instance = new FrequencyController();
                }
            }
        }
        return instance;
    }

    private FrequencyController() {
    }

    public void addFreEntity(FreEntity entity) {
        FrequencyDbHelper helper = null;
        try {
            helper = new FrequencyDbHelper(ClientMetadata.getInstance().getContext());
            ContentValues values = new ContentValues();
            values.put("channelId", entity.getChannelId());
            values.put("placementId", entity.getPlacementId());
            values.put("month", entity.getMonth());
            values.put("day", entity.getDay());
            values.put("hour", entity.getHour());
            values.put("tameStamp", entity.getTameStamp());
            helper.getWritableDatabase().insert(TABLE, null, values);
        } catch (Throwable e) {
            WMLogUtil.e("addFreEntity error: " + e.getMessage());
        } finally {
            if (helper != null) {
                helper.close();
            }
        }
    }

    public List<FreEntity> getDayRecords(String placementId) {
        // a fresh entity carries today's stamp in the same form as the stored ones
        FreEntity now = new FreEntity(0, placementId);
        return query("placementId=? and month=? and day=?",
                new String[]{placementId, String.valueOf(now.getMonth()), String.valueOf(now.getDay())}, null);
    }

    public List<FreEntity> getHourRecords(String placementId) {
        FreEntity now = new FreEntity(0, placementId);
        return query("placementId=? and month=? and day=? and hour=?",
                new String[]{placementId, String.valueOf(now.getMonth()), String.valueOf(now.getDay()), String.valueOf(now.getHour())}, null);
    }

    public FreEntity getLastEntry(String placementId) {
        List<FreEntity> list = query("placementId=?", new String[]{placementId}, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private List<FreEntity> query(String selection, String[] args, String limit) {
        List<FreEntity> list = new ArrayList<>();
        FrequencyDbHelper helper = null;
        Cursor cursor = null;
        try {
            helper = new FrequencyDbHelper(ClientMetadata.getInstance().getContext());
            cursor = helper.getReadableDatabase().query(TABLE, null, selection, args, null, null, "tameStamp desc", limit);
            while (cursor.moveToNext()) {
                list.add(new FreEntity(cursor.getInt(cursor.getColumnIndex("channelId")),
                        cursor.getString(cursor.getColumnIndex("placementId")),
                        cursor.getInt(cursor.getColumnIndex("month")),
                        cursor.getInt(cursor.getColumnIndex("day")),
                        cursor.getInt(cursor.getColumnIndex("hour")),
                        cursor.getLong(cursor.getColumnIndex("tameStamp"))));
            }
        } catch (Throwable e) {
            list.clear();
            WMLogUtil.e("FrequencyController query error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
        return list;
    }
}
