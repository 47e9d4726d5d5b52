/*
 * Holds the strategy settings for a load as public fields. The constructor sets every field except
 * strategies, which stays null until setStrategies is called.
 */
package com.velrilio.sdk.strategy;

import com.velrilio.sdk.models.ADStrategy;

import java.util.List;

public class StrategyParams {
    /**
     * Arguments are stored as given, without validation or copying.
     */
    public StrategyParams(int concurrentCount, String strategyId, int abFlag, boolean enableAbTest
            , int loadTimeout, int loadModel, boolean bidding, int refreshInterval, boolean playingAutoLoad, boolean bidBottomLineSwitch, int biddingTimeout) {
        this.concurrentCount = concurrentCount;
        this.strategyId = strategyId;
        this.abFlag = abFlag;
        this.enableAbTest = enableAbTest;
        this.loadTimeout = loadTimeout;
        this.loadModel = loadModel;
        this.bidding = bidding;
        this.refreshInterval = refreshInterval;
        this.playingAutoLoad = playingAutoLoad;
        this.bidBottomLineSwitch = bidBottomLineSwitch;
        this.biddingTimeout = biddingTimeout;
    }

    public int concurrentCount;
    public String strategyId;
    public int abFlag;
    public boolean enableAbTest;
    public int loadTimeout;
    public int loadModel;
    public boolean bidding;
    public int refreshInterval;
    public boolean playingAutoLoad;
    public boolean bidBottomLineSwitch;
    public int biddingTimeout;
    public List<ADStrategy> strategies;

    public List<ADStrategy> getStrategies() {
        return strategies;
    }

    public void setStrategies(List<ADStrategy> strategies) {
        // The list is kept by reference, so later changes by the caller show through
        // getStrategies.
        this.strategies = strategies;
    }
}
