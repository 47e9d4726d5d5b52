package com.velrilio.sdk.loader;

import static com.velrilio.sdk.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.splash.IWMSplashEyeAd;
import com.velrilio.sdk.splash.WMSplashAdRequest;
import com.velrilio.stub.server.AdServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    final List<String> events = new ArrayList<>();
    AdInfo closedInfo;

    SplashAdController controller(WMSplashAdRequest request) {
        return new SplashAdController(TestSupport.activity, request, new SplashAdController.SplashAdListener() {
            public void onSplashAdSuccessLoad(String placementId) {
                events.add("loaded " + placementId);
            }

            public void onSplashAdFailToLoad(WindMillError error, String placementId) {
                events.add("fail " + error.name());
            }

            public void onSplashAdSuccessPresent(AdInfo adInfo) {
                events.add("present " + adInfo.getNetworkId());
            }

            public void onSplashAdClicked(AdInfo adInfo) {
                events.add("click");
            }

            public void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd splashEyeAd) {
                closedInfo = adInfo;
                events.add("closed " + splashEyeAd);
            }
        });
    }

    @Test
    public void loadAdShowsInTheContainerAndClosesByItself() {
        TestSupport.startSdk();
        FrameLayout container = new FrameLayout(TestSupport.activity);
        TestSupport.activity.setContentView(container);
        SplashAdController controller = controller(new WMSplashAdRequest("sp_basic", "user1", new HashMap<String, Object>()));

        controller.loadAd(container);
        await("present", () -> events.contains("present 9"));
        assertEquals(Arrays.asList("loaded sp_basic", "present 9"), events);
        ViewGroup root = (ViewGroup) container.getChildAt(0);
        assertEquals(1, root.getChildCount()); // the ad's view

        TestSupport.advance(3100);
        assertEquals(Arrays.asList("loaded sp_basic", "present 9", "closed null"), events);
        assertEquals("sig_sp_basic", closedInfo.getNetworkPlacementId());
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void loadAdOnlyThenShowWhenReadyShowsAboveTheAppBar() {
        AdServiceStub server = TestSupport.startSdk();
        WMSplashAdRequest request = new WMSplashAdRequest("sp_basic", "user1", new HashMap<String, Object>());
        request.setAppTitle("Test App");
        request.setAppDesc("Test description");
        SplashAdController controller = controller(request);

        controller.loadAdOnly();
        await("load", () -> !events.isEmpty());
        int strategyRequests = server.received("/strategy").size();
        controller.loadAdOnly(); // a ready ad is reused: no second waterfall
        await("reuse", () -> events.size() == 2);
        assertEquals(strategyRequests, server.received("/strategy").size());
        assertEquals(Arrays.asList("loaded sp_basic", "loaded sp_basic"), events);

        controller.showWhenReady(new FrameLayout(TestSupport.activity));
        await("present", () -> events.contains("present 9"));
        ViewGroup decor = (ViewGroup) TestSupport.activity.getWindow().getDecorView();
        TextView title = find(decor, "Test App");
        assertNotNull(find(decor, "Test description"));
        View root = title;
        while (root.getParent() != decor) {
            root = (View) root.getParent();
        }
        assertEquals(1, ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildCount()); // the ad above the bar
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
