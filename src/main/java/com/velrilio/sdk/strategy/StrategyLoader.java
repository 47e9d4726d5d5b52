/*
 * Base type for the strategy loaders. Subclasses implement initialize to release their first
 * strategies, loadBackup to release more as strategies are passed back, and reset to stop further
 * releases. They share isFrequencyLimited, which checks a strategy against its day, hour and
 * minimum-gap caps using records from FrequencyController.
 */
package com.velrilio.sdk.strategy;

import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.models.FreEntity;

import java.util.List;

public abstract class StrategyLoader {
    public static boolean isFrequencyLimited(ADStrategy strategy) {
        // A null strategy is never limited.
        if (strategy != null) {
            // ad type 5 is the native ad, which is never frequency limited here
            if (strategy.getAdType() == 5) {
                WMLogUtil.d("-------------StrategyFilter NativeAd--------------");
                return false;
            }
            // A cap of 0 turns that check off; day, hour and gap are checked in that order, and
            // the first cap reached returns true.
            int dayFrequency = strategy.getFrequency_day();
            if (dayFrequency != 0) {
                List<FreEntity> dayList = FrequencyController.getInstance().getDayRecords(strategy.getPlacement_id());
                WMLogUtil.d(dayFrequency + "-------------dayList--------------" + dayList.size());
                // Example: a day cap of 3 with 3 records today counts as limited, while 2 records
                // pass on to the hour check.
                if (dayList.size() >= dayFrequency) {
                    return true;
                }
            }
            int hourFrequency = strategy.getFrequency_hour();
            if (hourFrequency != 0) {
                List<FreEntity> hourList = FrequencyController.getInstance().getHourRecords(strategy.getPlacement_id());
                WMLogUtil.d(hourFrequency + "-------------hourList--------------" + hourList.size());
                if (hourList.size() >= hourFrequency) {
                    return true;
                }
            }
            int secondsFrequency = strategy.getFrequency_secs();
            if (secondsFrequency != 0) {
                FreEntity freEntity = FrequencyController.getInstance().getLastEntry(strategy.getPlacement_id());
                if (freEntity != null) {
                    // The gap is compared in seconds: with a cap of 30 and a last record 10
                    // seconds old, the gap of 10 is below 30 and the strategy is limited.
                    long gap = System.currentTimeMillis() / 1000 - freEntity.getTameStamp();
                    WMLogUtil.d(secondsFrequency + "-------------freEntity--------------" + gap);
                    if (gap < secondsFrequency) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public abstract void initialize();

    public abstract void loadBackup(ADStrategy loadedStrategy);

    public abstract void reset();
}
