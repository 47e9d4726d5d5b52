/*
 * Loads strategies in groups formed by price. Consecutive strategies with an equal price share a
 * group of up to five, and any other strategy starts a new one. initialize releases the first
 * group, and loadBackup releases the next only after every strategy of the current group has been
 * passed back. currentGroup holds the strategies still outstanding and backupIndex is the active
 * group's index. Each released strategy gets its group number from 1 as load priority and its
 * position as play priority, and goes to the callback through the shared frequency check.
 */
package com.velrilio.sdk.strategy;

import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PriceGroupedStrategyLoader extends StrategyLoader {
    private List<List<ADStrategy>> strategyGroups;
    private StrategyManager.StrategyCallback callback;
    private List<ADStrategy> currentGroup;
    /**
     * Cap on a run of equal prices: a sixth strategy with the same price starts a new group.
     */
    private int maxGroupSize = 5;
    private int backupIndex = 0;

    public PriceGroupedStrategyLoader(StrategyManager.StrategyCallback callback, List<ADStrategy> strategies) {
        this.callback = callback;
        strategyGroups = new ArrayList<>();
        currentGroup = new ArrayList<>();
        groupByPrice(new CopyOnWriteArrayList<>(strategies));
    }


    /**
     * Groups follow list order, so equal prices that are not adjacent end up apart: prices 10, 10,
     * 8, 10 give groups [10, 10], [8] and [10].
     */
    private void groupByPrice(List<ADStrategy> strategies) {
        List<ADStrategy> group = new ArrayList<>();
        // Seeded with one empty group so that the first strategy always joins it.
        strategyGroups.add(group);
        for (int i = 0; i < strategies.size(); i++) {
            ADStrategy strategy = strategies.get(i);
            List<ADStrategy> lastGroup = strategyGroups.get(strategyGroups.size() - 1);
            // The price of the last strategy already grouped must be non-null, since equals is
            // called on it.
            if (lastGroup.isEmpty() || (lastGroup.get(lastGroup.size() - 1).getPrice().equals(strategy.getPrice()) && lastGroup.size() < maxGroupSize)) {
                lastGroup.add(strategy);
            } else {
                group = new ArrayList<>();
                group.add(strategy);
                strategyGroups.add(group);
            }
        }
    }


    @Override
    public void initialize() {
        this.backupIndex = 0;
        // An empty input leaves only the seeded empty group, so nothing is released.
        List<ADStrategy> group = strategyGroups.get(0);
        currentGroup.clear();
        currentGroup.addAll(group);
        for (int i = 0; i < group.size(); i++) {
            ADStrategy strategy = group.get(i);
            strategy.setLoadPriority(1);
            strategy.setPlayPriority(i + 1);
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
        WMLogUtil.d(WMLogUtil.TAG, " loadBackupStrategy backupIndex " + backupIndex + " currentStrategy " + currentGroup.size());
        if (currentGroup != null) {
            // contains only feeds the log; remove runs whether or not the strategy belongs to the
            // group.
            boolean contains = currentGroup.contains(loadedStrategy);

            WMLogUtil.d(WMLogUtil.TAG, " loadBackupStrategy contains " + contains);
            currentGroup.remove(loadedStrategy);
            // Returns while any strategy in the current group is still outstanding.
            if (currentGroup.size() > 0) {
                return;
            }

        }
        backupIndex += 1;
        WMLogUtil.d(WMLogUtil.TAG, " loadBackupStrategy backupIndex " + backupIndex + " mStrategyGroup " + strategyGroups.size());
        if (backupIndex < strategyGroups.size()) {
            List<ADStrategy> group = strategyGroups.get(backupIndex);
            currentGroup.clear();
            currentGroup.addAll(group);
            for (int i = 0; i < group.size(); i++) {
                ADStrategy strategy = group.get(i);
                // The group index plus 1 becomes the load priority, so the third price group gets
                // 3.
                strategy.setLoadPriority(backupIndex + 1);
                strategy.setPlayPriority(i + 1);
                if (callback != null) {
                    if (isFrequencyLimited(strategy)) {
                        callback.onFrequencyLimited(strategy);
                    } else {
                        callback.onFrequencyPassed(strategy);
                    }
                }
            }
        }
    }

    @Override
    public void reset() {
        // After this the next loadBackup call moves backupIndex past the group count, so no
        // further group is released.
        backupIndex = strategyGroups.size();
    }
}
