/*
 * Loads strategies in fixed-size groups. The list is cut into consecutive chunks of maxGroupSize;
 * initialize releases the first chunk, and loadBackup releases the next one only after every
 * strategy of the current chunk has been passed back. currentGroup holds the strategies of the
 * active chunk still outstanding, and backupIndex is that chunk's index. Each released strategy
 * gets a load priority equal to its chunk number counting from 1 and a play priority by position,
 * and goes to the callback through the shared frequency check.
 */
package com.velrilio.sdk.strategy;

import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GroupedStrategyLoader extends StrategyLoader {
    private List<List<ADStrategy>> strategyGroups;
    private StrategyManager.StrategyCallback callback;
    private int maxGroupSize;
    private List<ADStrategy> currentGroup;
    /**
     * Index of the active group; after reset it is at or past the group count, so later loadBackup
     * calls release nothing.
     */
    private int backupIndex = 0;

    public GroupedStrategyLoader(StrategyManager.StrategyCallback callback, List<ADStrategy> strategies, int maxGroupSize) {
        this.callback = callback;
        this.maxGroupSize = maxGroupSize;
        strategyGroups = new ArrayList<>();
        currentGroup = new ArrayList<>();
        splitIntoGroups(new CopyOnWriteArrayList<>(strategies));
    }

    private void splitIntoGroups(List<ADStrategy> strategies) {
        // Splits only when maxGroupSize is positive and smaller than the list; otherwise the whole
        // list becomes one group.
        if ((maxGroupSize <= 0 ? strategies.size() : Math.min(strategies.size(), maxGroupSize)) < strategies.size()) {
            // Ceiling division: 7 strategies with a group size of 3 give (7 + 2) / 3 = 3 groups,
            // holding 3, 3 and 1.
            int groupCount = (strategies.size() + maxGroupSize - 1) / maxGroupSize;
            for (int i = 0; i < groupCount; i++) {
                // subList returns views over the copy made in the constructor rather than separate
                // lists.
                List<ADStrategy> group = strategies.subList(i * maxGroupSize, Math.min((i + 1) * maxGroupSize, strategies.size()));
                strategyGroups.add(group);
            }
        } else {
            strategyGroups.add(strategies);
        }
    }

    @Override
    public void initialize() {
        this.backupIndex = 0;
        // An empty input still yields one empty group, so get(0) succeeds and nothing is released.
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
                // The group index plus 1 becomes the load priority, so the second group gets 2.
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
        backupIndex = strategyGroups.size();
    }
}
