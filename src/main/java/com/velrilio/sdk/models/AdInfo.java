package com.velrilio.sdk.models;

import android.text.TextUtils;

import com.velrilio.sdk.WindMillAdRequest;

public class AdInfo {

    private int networkId;
    private String networkName;
    private String networkPlacementId;
    private String eCPM;
    private String loadId;
    private String placementId;
    private int adType;

    public AdInfo(ADStrategy strategy) {
        if (strategy != null) {
            this.networkId = strategy.getChannel_id();
            this.networkName = strategy.getName();
            this.networkPlacementId = strategy.getPlacement_id();
            this.eCPM = strategy.getEcpm();
            this.loadId = strategy.getSig_load_id();
            this.adType = strategy.getAdType();
        }
    }

    public void fillData(WindMillAdRequest request) {
        if (request != null) {
            this.placementId = request.getPlacementId();
            this.adType = request.getAdType();
            if (TextUtils.isEmpty(loadId)) {
                this.loadId = request.getLoadId();
            }
        }
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public String geteCPM() {
        return eCPM;
    }

    public String getLoadId() {
        return loadId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getAdType() {
        return adType;
    }

    @Override
    public String toString() {
        return "AdInfo{" +
                "networkId=" + networkId +
                ", networkName='" + networkName + '\'' +
                ", networkPlacementId='" + networkPlacementId + '\'' +
                ", eCPM='" + eCPM + '\'' +
                ", loadId='" + loadId + '\'' +
                ", placementId='" + placementId + '\'' +
                ", adType=" + adType +
                '}';
    }
}
