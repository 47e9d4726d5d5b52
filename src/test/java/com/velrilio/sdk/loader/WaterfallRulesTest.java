package com.velrilio.sdk.loader;

import static com.velrilio.sdk.TestSupport.await;
import static org.junit.Assert.assertEquals;


import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMAdBaseAdapter;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.models.FreEntity;
import com.velrilio.sdk.strategy.FrequencyController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

// The waterfall's loading modes, frequency caps and channel timeout, read as the order of the elements'
// loads ("load <element id>"), failures ("fail <element id> <error code>") and readiness of one rewarded video load.
@RunWith(RobolectricTestRunner.class)
public class WaterfallRulesTest {
    static final String EMPTY = " 600100"; // the Sigmob stand-in's error for an empty network placement id
    static final String FRE = " " + WindMillError.ERROR_AD_LOAD_FRE_FILTER.getErrorCode();
    static final String TIMEOUT = " " + WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode();

    final List<String> trace = Collections.synchronizedList(new ArrayList<String>());

    List<String> load(String placementId) {
        trace.clear();
        WindMillAdRequest request = new WindMillAdRequest(1, placementId, "user1", new HashMap<String, Object>());
        new AdLoadController2(request, new AdLoadController2.LoadListener() {
            public void onVideoAdLoadSuccess(String pid) {
                trace.add("loaded");
            }

            public void onVideoAdLoadFail(WindMillError error, String pid) {
                trace.add("fail " + error.name());
            }
        }, null) {
            public boolean initAndLoadAdapter(ADStrategy strategy) {
                trace.add("load " + strategy.getElement_id());
                return super.initAndLoadAdapter(strategy);
            }

            public void adapterDidFailToLoadAd(WMAdBaseAdapter adapter, ADStrategy strategy, WMAdapterError error) {
                trace.add("fail " + strategy.getElement_id() + " " + error.getErrorCode());
                super.adapterDidFailToLoadAd(adapter, strategy, error);
            }

            public void adapterDidLoadAdSuccessAd(WMAdBaseAdapter adapter, ADStrategy strategy) {
                trace.add("ready " + strategy.getElement_id());
                super.adapterDidLoadAdSuccessAd(adapter, strategy);
            }
        }.loadAd(request, false);
        await("first load", () -> !trace.isEmpty());
        return trace;
    }

    void awaitLoaded() {
        await("loaded", () -> trace.contains("loaded"));
    }

    @Test
    public void concurrentLoadsCountAtOnceAndTheNextAfterEachFailure() {
        TestSupport.startSdk();
        load("rv_concurrent");
        awaitLoaded();
        assertEquals(Arrays.asList("load 601", "load 602", "fail 601" + EMPTY, "load 603", "ready 602", "loaded", "ready 603"), trace);
    }

    @Test
    public void groupedLoadsTheNextGroupWhenTheWholeGroupFailed() {
        TestSupport.startSdk();
        load("rv_grouped");
        awaitLoaded();
        assertEquals(Arrays.asList("load 611", "load 612", "fail 611" + EMPTY, "fail 612" + EMPTY,
                "load 613", "load 614", "ready 613", "ready 614", "loaded"), trace);
    }

    @Test
    public void priceGroupedGroupsEqualPrices() {
        TestSupport.startSdk();
        load("rv_price");
        awaitLoaded();
        assertEquals(Arrays.asList("load 621", "load 622", "fail 621" + EMPTY, "fail 622" + EMPTY,
                "load 623", "load 624", "ready 623", "ready 624", "loaded"), trace);
    }

    @Test
    public void theFirstReadyWinsAndALaterFailureLoadsNoMore() {
        TestSupport.startSdk();
        load("rv_stop");
        awaitLoaded();
        TestSupport.advance(2100);
        assertEquals(Arrays.asList("load 13111", "load 13112", "ready 13111", "loaded", "fail 13112" + TIMEOUT), trace);
    }

    @Test
    public void channelTimeoutFailsTheSilentElementAndTheNextLoads() {
        TestSupport.startSdk();
        load("rv_channel_timeout");
        TestSupport.advance(1900);
        assertEquals(Arrays.asList("load 13101"), trace);
        TestSupport.advance(200);
        assertEquals(Arrays.asList("load 13101", "fail 13101" + TIMEOUT, "load 13102", "ready 13102", "loaded"), trace);
    }

    @Test
    public void loadTimeoutLoadsTheNextElementInsteadOfFailing() {
        TestSupport.startSdk();
        load("rv_load_timeout");
        TestSupport.advance(45100);
        awaitLoaded();
        assertEquals(Arrays.asList("load 13131", "load 13132", "ready 13132", "loaded"), trace);
    }

    @Test
    public void dayAndHourCapsSkipTheElementOnceItsShowsReachTheCap() {
        TestSupport.startSdk();
        load("rv_freq_day");
        awaitLoaded();
        assertEquals(Arrays.asList("load 701", "ready 701", "loaded"), trace);

        FrequencyController.getInstance().addFreEntity(new FreEntity(9, "sig_rv_fday"));
        load("rv_freq_day");
        awaitLoaded();
        assertEquals(Arrays.asList("fail 701" + FRE, "load 702", "ready 702", "loaded"), trace);

        FrequencyController.getInstance().addFreEntity(new FreEntity(9, "sig_rv_fhour"));
        load("rv_freq_hour");
        awaitLoaded();
        assertEquals(Arrays.asList("fail 721" + FRE, "load 722", "ready 722", "loaded"), trace);
    }

    @Test
    public void secondsCapSkipsTheElementShownWithinItsSeconds() {
        TestSupport.startSdk();
        FreEntity now = new FreEntity(9, "sig_rv_fsecs");
        FrequencyController.getInstance().addFreEntity(new FreEntity(9, "sig_rv_fsecs", now.getMonth(), now.getDay(),
                now.getHour(), now.getTameStamp() - 3700));
        load("rv_freq_secs");
        awaitLoaded();
        assertEquals(Arrays.asList("load 711", "ready 711", "loaded"), trace);

        FrequencyController.getInstance().addFreEntity(new FreEntity(9, "sig_rv_fsecs", now.getMonth(), now.getDay(),
                now.getHour(), now.getTameStamp() - 3500));
        load("rv_freq_secs");
        awaitLoaded();
        assertEquals(Arrays.asList("fail 711" + FRE, "load 712", "ready 712", "loaded"), trace);
    }
}
