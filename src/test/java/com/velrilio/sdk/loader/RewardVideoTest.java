package com.velrilio.sdk.loader;

import static com.velrilio.sdk.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.reward.WMRewardInfo;
import com.velrilio.sdk.strategy.FrequencyController;
import com.velrilio.stub.server.AdServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    final List<String> events = new ArrayList<>();

    AdLoadController2 controller(WindMillAdRequest request) {
        return new AdLoadController2(request, new AdLoadController2.LoadListener() {
            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                events.add("loaded");
            }

            @Override
            public void onVideoAdLoadFail(WindMillError error, String placementId) {
                events.add("fail " + error.name());
            }
        }, new AdLoadController2.PlayListener() {
            @Override
            public void onVideoAdClicked(AdInfo adInfo) {
                events.add("click");
            }

            @Override
            public void onVideoAdClosed(AdInfo adInfo) {
                events.add("closed");
            }

            @Override
            public void onVideoAdPlayError(WindMillError error, String pid) {
                events.add("play error " + error.name());
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo adInfo) {
                events.add("end");
            }

            @Override
            public void onVideoAdPlayStart(AdInfo adInfo) {
                events.add("start");
            }

            @Override
            public void onVideoAdReward(AdInfo adInfo, WMRewardInfo info) {
                events.add("reward " + info.isReward() + " " + info.getUserId());
            }
        });
    }

    @Test
    public void loadsShowsRewardsAndReportsTheReward() {
        AdServiceStub server = TestSupport.startSdk();
        WindMillAdRequest request = new WindMillAdRequest(1, "rv_basic", "user1", new HashMap<String, Object>());
        AdLoadController2 controller = controller(request);

        controller.loadAd(request, false);
        await("load", () -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(controller.isAdReady());
        AdInfo info = controller.getReadyAdInfoList().get(0);
        assertEquals(9, info.getNetworkId());
        assertEquals("500", info.geteCPM());
        assertEquals(request.getLoadId(), info.getLoadId());

        controller.showAd(TestSupport.activity, new HashMap<String, String>());
        await("close", () -> events.contains("closed"));
        assertEquals(Arrays.asList("loaded", "start", "end", "reward true user1", "closed"), events);
        AdServiceStub.Received reward = server.awaitRequest("/reward", 5000);
        assertTrue(reward.body, reward.body.contains("\"thirdPlacementId\":\"sig_rv_basic\""));
        assertEquals(1, FrequencyController.getInstance().getDayRecords("sig_rv_basic").size());
    }
}
