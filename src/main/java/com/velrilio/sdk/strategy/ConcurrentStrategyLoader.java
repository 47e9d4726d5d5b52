/*
 * Loads ad strategies in a sliding window. initialize releases the first maxConcurrent entries, or
 * every entry when maxConcurrent is zero or negative, as the first wave. Each loadBackup call then
 * releases the next single entry in list order. Every released strategy gets load and play
 * priorities and goes to the callback as frequency limited or passed, using the shared check in
 * StrategyLoader. backupIndex is the cursor into the copied list that both methods share, and
 * reset moves it to the end so that no further backups are released.
 */
package com.velrilio.sdk.strategy;

import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConcurrentStrategyLoader extends StrategyLoader {
    private List<ADStrategy> strategies;
    private StrategyManager.StrategyCallback callback;
    private int maxConcurrent;
    /**
     * Index of the next strategy loadBackup will release; initialize sets it to the size of the
     * first wave.
     */
    private int backupIndex = 0;
    /**
     * Load priority of the latest backup; it starts at 1 like the first wave, so the first backup
     * gets 2, the next 3, and so on.
     */
    public int priorityCounter;

    public ConcurrentStrategyLoader(StrategyManager.StrategyCallback callback, List<ADStrategy> strategies, int maxConcurrent) {
        this.callback = callback;
        this.strategies = new CopyOnWriteArrayList<>(strategies);
        this.maxConcurrent = maxConcurrent;
        priorityCounter = 1;
    }

    @Override
    public void initialize() {
        // Example: 7 strategies with maxConcurrent 3 give length 3, leaving indexes 3 to 6 for
        // loadBackup; maxConcurrent 0 gives length 7 and no backups.
        int length = maxConcurrent <= 0 ? strategies.size() : Math.min(strategies.size(), maxConcurrent);
        WMLogUtil.d(WMLogUtil.TAG, String.format("initializeADStrategyList length %d, size %d, maxConcurrent %d", length, strategies.size(), maxConcurrent));
        backupIndex = length;
        for (int index = 0; index < length; index++) {
            ADStrategy strategy = strategies.get(index);
            strategy.setLoadPriority(1);
            strategy.setPlayPriority(index + 1);
            if (callback != null) {
                if (isFrequencyLimited(strategy)) {
                    callback.onFrequencyLimited(strategy);
                } else {
                    callback.onFrequencyPassed(strategy);
                }
            }
        }
    }

    @Override
    public synchronized void loadBackup(ADStrategy loadedStrategy) {
        //依次load后续strategy
        if (backupIndex < strategies.size()) {
            priorityCounter += 1;
            ADStrategy backupStrategy = strategies.get(backupIndex);
            backupStrategy.setLoadPriority(priorityCounter);
            // Play priority follows list position, so index 3 gets play priority 4 whatever its
            // load priority.
            backupStrategy.setPlayPriority(backupIndex + 1);
            WMLogUtil.d(WMLogUtil.TAG, " loadBackupStrategy backupIndex " + backupIndex + " name " + backupStrategy.getName());
            backupIndex += 1;
            if (callback != null) {
                if (isFrequencyLimited(backupStrategy)) {
                    callback.onFrequencyLimited(backupStrategy);
                } else {
                    callback.onFrequencyPassed(backupStrategy);
                }
            }
        }
    }

    @Override
    public void reset() {
        backupIndex = strategies.size();
    }
}
