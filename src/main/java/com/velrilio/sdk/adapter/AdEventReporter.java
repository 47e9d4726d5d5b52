package com.velrilio.sdk.adapter;

import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.point.PointEntityWMError;
import com.velrilio.sdk.point.PointEntityWind;

public class AdEventReporter {

    public interface EventCallback {
        void onPointCreated(Object point);
    }

    public static void report(String event, WindMillAdRequest request, ADStrategy strategy, EventCallback callback) {
        try {
            PointEntityWind point = new PointEntityWind();
            point.setCategory(event);
            fill(point, request, strategy);
            if (callback != null) {
                callback.onPointCreated(point);
            }
            point.commit();
        } catch (Throwable e) {
            WMLogUtil.e("report " + event + " error: " + e.getMessage());
        }
    }

    public static void report(String event, String subType, WindMillAdRequest request, ADStrategy strategy, int errorCode,
                              String externalErrorCode, String message, EventCallback callback) {
        try {
            PointEntityWMError point = PointEntityWMError.WindError(event, subType, errorCode, message);
            fill(point, request, strategy);
            point.setExternal_error_code(externalErrorCode);
            if (callback != null) {
                callback.onPointCreated(point);
            }
            point.commit();
        } catch (Throwable e) {
            WMLogUtil.e("report " + event + " error: " + e.getMessage());
        }
    }

    private static void fill(PointEntityWind point, WindMillAdRequest request, ADStrategy strategy) {
        if (request != null) {
            point.setPlacement_id(request.getPlacementId());
            point.setAdtype(String.valueOf(request.getAdType()));
            point.setLoad_id(request.getLoadId());
        }
        if (strategy != null) {
            point.setAggr_channel_id(String.valueOf(strategy.getChannel_id()));
            point.setAggr_placement_id(strategy.getPlacement_id());
            point.setEcpm(strategy.getEcpm());
        }
    }
}
