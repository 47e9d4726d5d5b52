package com.velrilio.sdk;

import java.util.Map;

public class WindMillAdRequest {

    // 1 rewarded video, 2 splash, 4 interstitial, 5 native, 7 banner
    private final int adType;
    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;
    private String loadId;
    private boolean refreshRequest;
    private int adCount = 1;

    public WindMillAdRequest(int adType, String placementId, String userId, Map<String, Object> options) {
        this.adType = adType;
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public int getAdType() {
        return adType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public String getLoadId() {
        return loadId;
    }

    public void setLoadId(String loadId) {
        this.loadId = loadId;
    }

    public boolean isRefreshRequest() {
        return refreshRequest;
    }

    public void setRefreshRequest(boolean refreshRequest) {
        this.refreshRequest = refreshRequest;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }
}
