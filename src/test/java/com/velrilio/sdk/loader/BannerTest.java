package com.velrilio.sdk.loader;

import static com.velrilio.sdk.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.stub.server.AdServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    final List<String> events = new ArrayList<>();
    final List<View> views = new ArrayList<>();
    final boolean[] canRefresh = {true};

    // an app's banner: the listener records the callbacks and views, isCanRefresh answers canRefresh[0]
    static AdLoadController controller(WindMillAdRequest request, final List<String> events, final List<View> views, final boolean[] canRefresh) {
        return new AdLoadController(TestSupport.activity, request, new AdLoadController.AdLoadListener() {
            @Override
            public void onAdLoadSuccess(View adView, String placementId) {
                events.add("loaded " + placementId);
                views.add(adView);
            }

            @Override
            public void onAdLoadError(WindMillError error, String placementId) {
                events.add("fail " + error.name());
            }

            @Override
            public void onAdShown(AdInfo adInfo) {
                events.add("shown " + adInfo.getNetworkPlacementId());
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                events.add("clicked " + adInfo.getNetworkPlacementId());
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                events.add("closed " + adInfo.getNetworkPlacementId());
            }

            @Override
            public void onAdAutoRefreshed(AdInfo adInfo, View adView) {
                events.add("refreshed " + adInfo.getNetworkPlacementId());
                views.add(adView);
            }

            @Override
            public void onAdAutoRefreshFail(WindMillError error, String placementId) {
                events.add("refresh fail " + error.name());
            }
        }, new AdLoadController.RefreshCallback() {
            @Override
            public void checkVisibleStart() {
            }

            @Override
            public boolean isCanRefresh() {
                return canRefresh[0];
            }
        });
    }

    static int points(AdServiceStub server, String category) {
        int n = 0;
        for (AdServiceStub.Received r : server.received("/log")) {
            n += r.body.contains("\"category\":\"" + category + "\"") && r.body.contains("\"aggr_placement_id\":\"app_bn_refresh\"") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void loadsReportsEventsAndVisibilityAndRefreshesWhenItMay() {
        final AdServiceStub server = TestSupport.startSdk();
        WindMillAdRequest request = new WindMillAdRequest(7, "bn_refresh", "user1", new HashMap<String, Object>());
        AdLoadController controller = controller(request, events, views, canRefresh);

        controller.checkAndLoad(request);
        await("load", () -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded bn_refresh"), events);
        TestBannerAdapter adapter = TestBannerAdapter.last;
        View view = views.get(0);
        assertSame(adapter.getBannerView(), view);
        assertEquals("app_bn_refresh", ((ADStrategy) view.getTag()).getPlacement_id());
        assertTrue(controller.isReady());
        AdInfo info = controller.getAdInfos().get(0);
        assertEquals(Arrays.asList(100, "app_bn_refresh", "500"), Arrays.asList(info.getNetworkId(), info.getNetworkPlacementId(), info.geteCPM()));

        adapter.callVideoAdShow();
        adapter.callVideoAdClick();
        adapter.callVideoAdClosed();
        await("closed", () -> events.size() == 4);
        assertEquals(Arrays.asList("shown app_bn_refresh", "clicked app_bn_refresh", "closed app_bn_refresh"), events.subList(1, 4));

        controller.onVisibilityChanged(false, view);
        controller.onVisibilityChanged(true, view);
        await("visibility points", () -> points(server, "ad_hide") == 1 && points(server, "ad_show") == 1);

        // after refresh_interval (31 s) the banner reloads itself while the app lets it
        int strategyRequests = server.strategyRequests().size();
        TestSupport.advance(31000);
        await("refresh", () -> events.size() == 5);
        assertEquals("refreshed app_bn_refresh", events.get(4));
        assertNotSame(view, views.get(1));
        assertSame(adapter.getBannerView(), views.get(1));
        assertEquals(strategyRequests + 1, server.strategyRequests().size());

        // when it may not, it waits until the banner becomes visible
        canRefresh[0] = false;
        TestSupport.advance(31000);
        assertEquals(strategyRequests + 1, server.awaitRequests("/strategy", strategyRequests + 2, 1000).size());
        assertEquals(5, events.size());
        controller.onVisibilityChanged(true, views.get(1));
        await("refresh on visibility", () -> events.size() == 6);
        assertEquals("refreshed app_bn_refresh", events.get(5));
    }
}
