package com.velrilio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velrilio.sdk.loader.VideoAdRecorder;
import com.velrilio.sdk.strategy.ConfigManager;
import com.velrilio.stub.server.AdServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void startFetchesAppliesAndSavesTheConfigTheNextStartReadsBack() throws Exception {
        VideoAdRecorder ad = new VideoAdRecorder();
        ad.load(1, "rv_basic");
        ad.await("fail ERROR_NOT_INIT");

        AdServiceStub server = TestSupport.startSdk();
        TestSupport.await("config", () -> ConfigManager.getInstance().getMaxLogRecords() == AdServiceStub.MAX_SEND_LOG_RECORDS);
        assertTrue(server.received("/w/config").get(0).path.contains("appId=app1"));
        assertTrue(ConfigManager.getInstance().getLogEndpoint().startsWith(server.baseUrl() + "/log?appId=app1"));
        assertEquals(1800 * 1000L, ConfigManager.getInstance().getReadyExpireMillis());

        // the next start of the app: a new ConfigManager reads the saved config before it fetches one
        Field instance = ConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ConfigManager next = ConfigManager.getInstance();
        assertEquals(AdServiceStub.MAX_SEND_LOG_RECORDS, next.getMaxLogRecords());
        assertEquals(1800 * 1000L, next.getReadyExpireMillis());
        assertEquals(1, server.received("/w/config").size());
    }
}
