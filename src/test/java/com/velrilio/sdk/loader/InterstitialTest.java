package com.velrilio.sdk.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.strategy.FrequencyController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @Test
    public void loadsShowsWithoutRewardAndRecordsTheShow() {
        TestSupport.startSdk();
        VideoAdRecorder ad = new VideoAdRecorder();
        AdLoadController2 controller = ad.load(4, "is_basic");
        ad.await("loaded");
        assertTrue(controller.isAdReady());
        assertEquals(9, controller.getReadyAdInfoList().get(0).getNetworkId());

        controller.showAd(TestSupport.activity, new HashMap<String, String>());
        ad.await("closed");
        assertEquals(Arrays.asList("loaded", "start", "end", "closed"), ad.events);
        assertFalse(controller.isAdReady());
        assertEquals(1, FrequencyController.getInstance().getDayRecords("sig_is_basic").size());
    }
}
