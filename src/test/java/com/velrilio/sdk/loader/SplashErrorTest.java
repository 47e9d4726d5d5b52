package com.velrilio.sdk.loader;

import static com.velrilio.sdk.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.splash.IWMSplashEyeAd;
import com.velrilio.sdk.splash.WMSplashAdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashErrorTest {
    final List<String> events = new ArrayList<>();

    SplashAdController controller(String placementId) {
        TestSupport.startSdk();
        return new SplashAdController(TestSupport.activity, new WMSplashAdRequest(placementId, "user1", new HashMap<String, Object>()),
                new SplashAdController.SplashAdListener() {
                    public void onSplashAdSuccessLoad(String pid) {
                        events.add("loaded");
                    }

                    public void onSplashAdFailToLoad(WindMillError error, String pid) {
                        events.add(error.name() + " " + pid);
                    }

                    public void onSplashAdSuccessPresent(AdInfo adInfo) {
                    }

                    public void onSplashAdClicked(AdInfo adInfo) {
                    }

                    public void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd splashEyeAd) {
                    }
                });
    }

    // after the callback, nothing else comes until every timer has run
    void assertOnce(String expected) {
        await(expected, () -> !events.isEmpty());
        TestSupport.advance(40000);
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    @Test
    public void emptyPlacementId() {
        controller("").loadAd(new FrameLayout(TestSupport.activity));
        assertOnce("ERROR_AD_REQUEST ");
    }

    @Test
    public void placementTheServiceDoesNotKnow() {
        controller("sp_unknown").loadAd(new FrameLayout(TestSupport.activity));
        assertOnce("ERROR_STRATEGY_REQUEST sp_unknown");
    }

    @Test
    public void noElementLoadsBeforeTheLoadTimeout() {
        SplashAdController controller = controller("sp_hang");
        // first load: no load timeout stored for the placement yet, 5 s
        controller.loadAd(new FrameLayout(TestSupport.activity));
        await("adapter load", () -> SilentAdapter.loads.size() == 1);
        TestSupport.advance(4900);
        assertEquals(0, events.size());
        TestSupport.advance(200);
        assertOnce("ERROR_LOAD_AD_TIME_OUT sp_hang");
        // then the waterfall's load_timeout (2 s) from the first answer
        controller.loadAd(new FrameLayout(TestSupport.activity));
        await("adapter load", () -> SilentAdapter.loads.size() == 2);
        TestSupport.advance(1900);
        assertEquals(0, events.size());
        TestSupport.advance(200);
        assertOnce("ERROR_LOAD_AD_TIME_OUT sp_hang");
    }

    @Test
    public void loadTimeoutLoadsTheNextElementInsteadOfFailing() {
        controller("sp_load_timeout").loadAd(new FrameLayout(TestSupport.activity));
        await("silent load", () -> SilentAdapter.loads.remove("silent_sp")); // off the list the test above counts
        TestSupport.advance(5100);
        assertOnce("loaded");
    }

    @Test
    public void showWhenReadyWithNothingReady() {
        SplashAdController controller = controller("sp_basic");
        controller.loadAdOnly();
        controller.showWhenReady(new FrameLayout(TestSupport.activity));
        await("waterfall", () -> !controller.strategies.isEmpty()); // the load goes on, reporting nothing more
        assertOnce("ERROR_AD_NOT_READY sp_basic");
    }
}
