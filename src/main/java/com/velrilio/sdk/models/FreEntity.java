package com.velrilio.sdk.models;

import java.util.Calendar;

public class FreEntity {

    private final int channelId;
    private final String placementId;
    private final int month;
    private final int day;
    private final int hour;
    // seconds
    private final long tameStamp;

    public FreEntity(int channelId, String placementId) {
        Calendar calendar = Calendar.getInstance();
        this.channelId = channelId;
        this.placementId = placementId;
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.tameStamp = calendar.getTimeInMillis() / 1000;
    }

    public FreEntity(int channelId, String placementId, int month, int day, int hour, long tameStamp) {
        this.channelId = channelId;
        this.placementId = placementId;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.tameStamp = tameStamp;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public long getTameStamp() {
        return tameStamp;
    }
}
