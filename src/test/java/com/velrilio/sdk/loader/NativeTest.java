package com.velrilio.sdk.loader;

import static com.velrilio.sdk.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;
import com.velrilio.stub.server.AdServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeTest {
    final List<List<WMNativeAdData>> loads = new ArrayList<>();
    final List<String> events = new ArrayList<>();

    static NativeAdLoader loader(WindMillAdRequest request, final List<List<WMNativeAdData>> loads, final List<String> events) {
        return new NativeAdLoader(TestSupport.activity, request, new NativeAdLoader.LoadListener() {
            @Override
            public void onVideoAdLoadSuccess(List<WMNativeAdData> adData, String placementId) {
                loads.add(adData);
                events.add("loaded " + adData.size());
            }

            @Override
            public void onVideoAdLoadFail(WindMillError error, String placementId) {
                events.add(error.name() + " " + placementId);
            }
        });
    }

    // the loader's points of one ad (its offer id)
    static int points(AdServiceStub server, String category, WMNativeAdData ad) {
        int n = 0;
        for (AdServiceStub.Received r : server.received("/log")) {
            n += r.body.startsWith("{\"category\":\"" + category + "\"") && r.body.contains("\"offer_id\":\"" + ad.hashCode() + "\"") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void loadsRendersReportsClickAndExposureAndReloadsFromTheLastStrategy() {
        final AdServiceStub server = TestSupport.startSdk();
        WindMillAdRequest request = new WindMillAdRequest(5, "na_basic", "user1", new HashMap<String, Object>());
        request.setAdCount(3);
        NativeAdLoader loader = loader(request, loads, events);

        loader.loadAd(request);
        await("load", () -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded 3"), events);
        events.clear();
        List<WMNativeAdData> ads = loads.get(0);
        assertSame(ads, loader.getReadyNativeAds());
        AdInfo info = loader.getAdInfoList().get(0);
        assertEquals(Arrays.asList(9, "sig_na_basic", "500", request.getLoadId()),
                Arrays.asList(info.getNetworkId(), info.getNetworkPlacementId(), info.geteCPM(), info.getLoadId()));

        final WMNativeAdData ad = ads.get(2);
        assertEquals(Arrays.asList("title-sig_na_basic-2", "desc-sig_na_basic-2", "Open", "https://example.com/icon-sig_na_basic-2.png"),
                Arrays.asList(ad.getTitle(), ad.getDesc(), ad.getCTAText(), ad.getIconUrl()));
        WMNativeAdContainer container = new WMNativeAdContainer(TestSupport.activity);
        ad.connectAdToView(TestSupport.activity, container, new WMNativeAdRender<WMNativeAdData>() {
            @Override
            public View createView(android.content.Context context, int adPatternType) {
                return new TextView(context);
            }

            @Override
            public void renderAdView(View view, WMNativeAdData adData) {
                ((TextView) view).setText(adData.getTitle());
            }
        });
        assertEquals(1, container.getChildCount());
        assertEquals("title-sig_na_basic-2", ((TextView) container.getChildAt(0)).getText().toString());

        ad.setInteractionListener(new WMNativeAdData.NativeAdInteractionListener() {
            @Override
            public void onADClicked(AdInfo adInfo) {
                events.add("clicked " + adInfo.getNetworkPlacementId());
            }

            @Override
            public void onADExposed(AdInfo adInfo) {
                events.add("exposed " + adInfo.getNetworkPlacementId());
            }

            @Override
            public void onADError(AdInfo adInfo, WindMillError error) {
                events.add("error " + error.name());
            }
        });
        Button cta = new Button(TestSupport.activity);
        ad.bindViewForInteraction(TestSupport.activity, container, Arrays.<View>asList(cta), null, null);
        cta.performClick();
        await("exposure", () -> events.size() == 2);
        assertEquals(Arrays.asList("clicked sig_na_basic", "exposed sig_na_basic"), events);
        await("click and start points", () -> points(server, "click", ad) == 1 && points(server, "start", ad) == 1);

        int strategyRequests = server.strategyRequests().size();
        loader.startLoad(request, true);
        await("reload", () -> loads.size() == 2);
        assertEquals(3, loads.get(1).size());
        assertEquals(strategyRequests, server.strategyRequests().size());
    }
}
