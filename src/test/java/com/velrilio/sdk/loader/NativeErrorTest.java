package com.velrilio.sdk.loader;

import static com.velrilio.sdk.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.custom.WMAdBaseAdapter;
import com.velrilio.sdk.natives.WMNativeAdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeErrorTest {
    final List<String> events = new ArrayList<>();
    NativeAdLoader loader;

    String load(String placementId, int adCount) {
        events.clear();
        WindMillAdRequest request = new WindMillAdRequest(5, placementId, "user1", new HashMap<String, Object>());
        request.setAdCount(adCount);
        loader = NativeTest.loader(request, new ArrayList<List<WMNativeAdData>>(), events);
        loader.loadAd(request);
        await(placementId, () -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void requestsTheLoaderRefusesFail() {
        TestSupport.startSdk();
        assertEquals("ERROR_AD_COUNT_IS_EMPTY na_basic", load("na_basic", 0));
        assertEquals("ERROR_PLACEMENT_ID_IS_EMPTY ", load("", 3));
    }

    @Test
    public void aPlacementTheServiceDoesNotKnowFails() {
        TestSupport.startSdk();
        assertEquals("ERROR_STRATEGY_REQUEST na_unknown", load("na_unknown", 1));
    }

    // the first element's network fails, the second asks for a native ad type the adapter doesn't serve
    @Test
    public void everyElementFailingIsNoFill() {
        TestSupport.startSdk();
        assertEquals("ERROR_AD_NO_FILL na_fail", load("na_fail", 1));
        String message = WindMillError.ERROR_AD_NO_FILL.getMessage();
        assertTrue(message, message.contains("-sig_na_type2") && message.contains("not support nativeAdType"));
    }

    @Test
    public void loadTimeoutLoadsTheNextElementInsteadOfFailing() {
        TestSupport.startSdk();
        WindMillAdRequest request = new WindMillAdRequest(5, "na_load_timeout", "user1", new HashMap<String, Object>());
        request.setAdCount(1);
        NativeTest.loader(request, new ArrayList<List<WMNativeAdData>>(), events).loadAd(request);
        await("silent load", () -> SilentAdapter.loads.contains("silent_na"));
        TestSupport.advance(45100);
        await("loaded", () -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded 1"), events);
    }

    @Test
    public void destroyDestroysTheAdapters() {
        TestSupport.startSdk();
        assertEquals("loaded 2", load("na_basic", 2));
        WMAdBaseAdapter adapter = loader.getAdapterMap().values().iterator().next();
        assertTrue(adapter.isReady());
        loader.destroy();
        assertFalse(adapter.isReady());
    }
}
