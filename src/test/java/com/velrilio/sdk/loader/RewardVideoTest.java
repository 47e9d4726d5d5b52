package com.velrilio.sdk.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.strategy.FrequencyController;
import com.velrilio.stub.server.AdServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    @Test
    public void loadsShowsRewardsAndReportsTheReward() {
        AdServiceStub server = TestSupport.startSdk();
        VideoAdRecorder ad = new VideoAdRecorder();
        AdLoadController2 controller = ad.load(1, "rv_basic");
        ad.await("loaded");
        assertTrue(controller.isAdReady());
        AdInfo info = controller.getReadyAdInfoList().get(0);
        assertEquals(9, info.getNetworkId());
        assertEquals("500", info.geteCPM());
        assertEquals(info.getLoadId(), server.strategyRequests().get(0).ext_options.get("load_id"));

        controller.showAd(TestSupport.activity, new HashMap<String, String>());
        ad.await("closed");
        assertEquals(Arrays.asList("loaded", "start", "end", "reward true user1", "closed"), ad.events);
        AdServiceStub.Received reward = server.awaitRequest("/reward", 5000);
        assertTrue(reward.body, reward.body.contains("\"thirdPlacementId\":\"sig_rv_basic\""));
        assertEquals(1, FrequencyController.getInstance().getDayRecords("sig_rv_basic").size());

        // a reward the network did not verify is passed on as such, with no reward callback to the service
        controller.getAdapterMap().values().iterator().next().callVideoAdReward(false);
        ad.await("reward false user1");
        assertEquals(1, server.awaitRequests("/reward", 2, 1000).size());
    }
}
