package com.velrilio.sdk.loader;

import static com.velrilio.sdk.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.stub.server.AdServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerErrorTest {
    final List<String> events = new ArrayList<>();

    AdLoadController load(String placementId) {
        WindMillAdRequest request = new WindMillAdRequest(7, placementId, "user1", new HashMap<String, Object>());
        AdLoadController controller = BannerTest.controller(request, events, new ArrayList<View>(), new boolean[]{true});
        int before = events.size();
        controller.checkAndLoad(request);
        await(placementId, () -> events.size() > before);
        return controller;
    }

    @Test
    public void loadsThatCannotSucceedFail() {
        TestSupport.startSdk();
        load("");
        load("bn_unknown");
        load("bn_fail");
        assertEquals(Arrays.asList("fail ERROR_PLACEMENT_ID_IS_EMPTY", "fail ERROR_STRATEGY_REQUEST", "fail ERROR_AD_NO_FILL"), events);
        String message = WindMillError.ERROR_AD_NO_FILL.getMessage();
        assertTrue(message, message.contains("-fail_2") && message.contains("no banner"));
    }

    @Test
    public void loadTimeoutLoadsTheNextElementInsteadOfFailing() {
        TestSupport.startSdk();
        WindMillAdRequest request = new WindMillAdRequest(7, "bn_load_timeout", "user1", new HashMap<String, Object>());
        BannerTest.controller(request, events, new ArrayList<View>(), new boolean[]{true}).checkAndLoad(request);
        await("silent load", () -> SilentAdapter.loads.contains("silent_bn"));
        TestSupport.advance(45100);
        await("loaded", () -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded bn_load_timeout"), events);
    }

    @Test
    public void destroyAdaptersStopsRefreshingAndDestroysTheAdapters() {
        AdServiceStub server = TestSupport.startSdk();
        AdLoadController controller = load("bn_refresh");
        assertEquals(Arrays.asList("loaded bn_refresh"), events);
        TestBannerAdapter adapter = TestBannerAdapter.last;
        controller.destroyAdapters();
        assertTrue(adapter.destroyed);
        int strategyRequests = server.strategyRequests().size();
        TestSupport.advance(62000);
        assertEquals(strategyRequests, server.awaitRequests("/strategy", strategyRequests + 1, 1000).size());
    }
}
