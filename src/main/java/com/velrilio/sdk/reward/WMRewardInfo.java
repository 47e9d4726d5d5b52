package com.velrilio.sdk.reward;

public class WMRewardInfo {

    private final boolean isReward;
    private final String transId;
    private final String userId;

    public WMRewardInfo(boolean isReward, String transId, String userId) {
        this.isReward = isReward;
        this.transId = transId;
        this.userId = userId;
    }

    public boolean isReward() {
        return isReward;
    }

    public String getTransId() {
        return transId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "WMRewardInfo{isReward=" + isReward + ", transId='" + transId + "', userId='" + userId + "'}";
    }
}
