package com.velrilio.sdk.strategy;

import com.velrilio.sdk.models.ADStrategy;

import java.util.List;

public class StrategyParams {
    public StrategyParams(int adType, String placementId, int weight, boolean enabled
            , int loadTimeout, int playTimeout, boolean bidding, int maxRetry, boolean preload, boolean strict, int sortOrder) {
        this.adType = adType;
        this.placementId = placementId;
        this.weight = weight;
        this.enabled = enabled;
        this.loadTimeout = loadTimeout;
        this.playTimeout = playTimeout;
        this.bidding = bidding;
        this.maxRetry = maxRetry;
        this.preload = preload;
        this.strict = strict;
        this.sortOrder = sortOrder;
    }

    public int adType;
    public String placementId;
    public int weight;
    public boolean enabled;
    public int loadTimeout;
    public int playTimeout;
    public boolean bidding;
    public int maxRetry;
    public boolean preload;
    public boolean strict;
    public int sortOrder;
    public List<ADStrategy> strategies;

    public List<ADStrategy> getStrategies() {
        return strategies;
    }

    public void setStrategies(List<ADStrategy> strategies) {
        this.strategies = strategies;
    }
}
