package com.velrilio.sdk.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.custom.WMAdBaseAdapter;
import com.velrilio.stub.server.AdServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

// The error paths of AdLoadController2 (a load before the SDK's start: SdkStartTest).
@RunWith(RobolectricTestRunner.class)
public class VideoAdErrorTest {
    final VideoAdRecorder ad = new VideoAdRecorder();

    @Test
    public void emptyPlacementIdFails() {
        TestSupport.startSdk();
        ad.load(1, "");
        ad.await("fail ERROR_PLACEMENT_ID_IS_EMPTY");
    }

    @Test
    public void placementTheServiceDoesNotKnowFailsWithItsStrategyError() {
        TestSupport.startSdk();
        AdLoadController2 controller = ad.load(1, "rv_unknown");
        ad.await("fail ERROR_STRATEGY_REQUEST");
        assertTrue(ad.errorMessage, ad.errorMessage.startsWith("error_code:404 msg:no placement rv_unknown"));
        // the next load asks for its own placement
        controller.loadAd(new WindMillAdRequest(1, "rv_basic", "user1", new HashMap<String, Object>()), false);
        ad.await("loaded");
    }

    @Test
    public void everyElementFailingIsNoFillNamingEachElementsError() {
        TestSupport.startSdk();
        ad.load(1, "rv_nofill"); // an empty network placement id, then a network that fails to start
        ad.await("fail ERROR_AD_NO_FILL");
        assertTrue(ad.errorMessage, ad.errorMessage.contains("placementId is empty"));
        assertTrue(ad.errorMessage, ad.errorMessage.contains("network refused to start"));
    }

    @Test
    public void showWithNothingReadyFailsNotReady() {
        TestSupport.startSdk();
        AdLoadController2 controller = new AdLoadController2(new WindMillAdRequest(1, "rv_basic", "user1", null), ad, ad);
        controller.showAd(TestSupport.activity, new HashMap<String, String>());
        ad.await("play error ERROR_AD_NOT_READY");
    }

    @Test
    public void secondLoadWhileReadyAnswersFromTheReadyAd() {
        AdServiceStub server = TestSupport.startSdk();
        AdLoadController2 controller = ad.load(1, "rv_basic");
        ad.await("loaded");
        String loadId = controller.getReadyAdInfoList().get(0).getLoadId();
        int strategyRequests = server.strategyRequests().size();

        WindMillAdRequest again = new WindMillAdRequest(1, "rv_basic", "user1", new HashMap<String, Object>());
        controller.loadAd(again, false);
        TestSupport.await("second load", () -> ad.events.size() == 2);
        assertEquals(Arrays.asList("loaded", "loaded"), ad.events);
        assertEquals(strategyRequests, server.strategyRequests().size());
        assertEquals(loadId, again.getLoadId());
    }

    @Test
    public void destroyReleasesTheAdapters() {
        TestSupport.startSdk();
        AdLoadController2 controller = ad.load(1, "rv_basic");
        ad.await("loaded");
        WMAdBaseAdapter adapter = controller.getAdapterMap().values().iterator().next();
        assertTrue(adapter.isReady());

        controller.destroy();
        assertTrue(controller.getAdapterMap().isEmpty());
        assertFalse(adapter.isReady());
    }
}
