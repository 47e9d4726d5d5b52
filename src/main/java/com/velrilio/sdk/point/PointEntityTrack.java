package com.velrilio.sdk.point;

public class PointEntityTrack extends PointEntityWind {

    private String url;
    private String tracking_type;
    private String response;
    private String http_code;
    private String time_spend;
    private String content_type;
    private String content_length;

    public static PointEntityTrack WindTracking(String category, String placementId, String adType) {
        PointEntityTrack track = new PointEntityTrack();
        track.setCategory(category);
        track.setPlacement_id(placementId);
        track.setAdtype(adType);
        return track;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTracking_type(String tracking_type) {
        this.tracking_type = tracking_type;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setHttp_code(String http_code) {
        this.http_code = http_code;
    }

    public void setTime_spend(String time_spend) {
        this.time_spend = time_spend;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setContent_length(String content_length) {
        this.content_length = content_length;
    }
}
