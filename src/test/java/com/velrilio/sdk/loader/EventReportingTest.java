package com.velrilio.sdk.loader;

import static com.velrilio.sdk.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sigmob.windad.WindAds;
import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.strategy.ConfigManager;
import com.velrilio.stub.server.AdServiceStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

// The load interval, the points the log endpoint receives and the network's start.
// Each test loads placements of its own: the load interval and the started networks are kept per JVM.
@RunWith(RobolectricTestRunner.class)
public class EventReportingTest {

    @Before
    public void privacy() {
        PrivacyConfig.getInstance().setUserAge(16);
        PrivacyConfig.getInstance().setAdult(false);
        PrivacyConfig.getInstance().setIsAgeRestrictedUser(true);
        PrivacyConfig.getInstance().setPersonalizedAdvertisingOn(false);
        PrivacyConfig.setUserGDPRConsentStatus(1);
    }

    @Test
    public void aLoadOfThePlacementSoonerThanTheLoadIntervalFails() {
        AdServiceStub server = TestSupport.startSdk();
        server.setLoadIntervalSeconds(60);
        try {
            ConfigManager.getInstance().refreshNow();
            await("interval", () -> ConfigManager.getInstance().getLoadIntervalMillis() == 60000);
            VideoAdRecorder first = new VideoAdRecorder();
            first.load(4, "is_basic");
            VideoAdRecorder second = new VideoAdRecorder();
            second.load(4, "is_basic");
            second.await("fail ERROR_AD_LOAD_FAIL_INTERVAL");
            first.await("loaded");
        } finally {
            server.setLoadIntervalSeconds(null);
            ConfigManager.getInstance().refreshNow();
            await("no interval", () -> ConfigManager.getInstance().getLoadIntervalMillis() == 0);
        }
    }

    @Test
    public void theLogReceivesThePointsOfALoadAndShowWithPlacementAndLoadId() throws Exception {
        AdServiceStub server = TestSupport.startSdk();
        VideoAdRecorder ad = new VideoAdRecorder();
        AdLoadController2 controller = ad.load(1, "rv_fallback"); // its first element fails
        ad.await("loaded");
        String loadId = controller.getReadyAdInfoList().get(0).getLoadId();
        controller.showAd(TestSupport.activity, new HashMap<String, String>());
        ad.await("closed");

        await("close point", () -> points(server, "rv_fallback", loadId).contains("close"));
        List<String> points = points(server, "rv_fallback", loadId);
        assertTrue(points.toString(), points.containsAll(Arrays.asList("request", "load", "error", "ready", "start", "close")));
    }

    @Test
    public void sigmobStartsOnceWithTheAppOptionsAndThePrivacyValues() throws Exception {
        TestSupport.startSdk();
        VideoAdRecorder first = new VideoAdRecorder();
        first.load(1, "rv_basic");
        first.await("loaded");
        Object options = field(WindAds.sharedAds(), "options");
        assertEquals(Arrays.<Object>asList("6877", "eccdcdbd9adbd4a7", 16, false, true, 1, false), Arrays.asList(
                field(options, "appId"), field(options, "appKey"), field(WindAds.sharedAds(), "userAge"),
                field(WindAds.sharedAds(), "adult"), field(WindAds.sharedAds(), "ageRestrictedUser"),
                field(WindAds.sharedAds(), "gdprConsentStatus"), field(WindAds.sharedAds(), "personalizedAdvertisingOn")));

        VideoAdRecorder second = new VideoAdRecorder();
        second.load(1, "rv_basic");
        second.await("loaded");
        assertSame(options, field(WindAds.sharedAds(), "options"));
    }

    @Test
    public void aLoadWhoseNetworkFailsToStartFailsThatElement() {
        TestSupport.startSdk();
        VideoAdRecorder ad = new VideoAdRecorder();
        ad.load(1, "rv_init_fail"); // its channel's init class is FailingInitProxy
        ad.await("fail ERROR_AD_NO_FILL");
        assertTrue(ad.errorMessage, ad.errorMessage.contains("network refused to start failing-app"));
    }

    // the categories of the points at the log endpoint for the placement (and load id, if given)
    private static List<String> points(AdServiceStub server, String placementId, String loadId) throws Exception {
        List<String> categories = new ArrayList<>();
        for (AdServiceStub.Received r : server.received("/log")) {
            JSONObject point = new JSONObject(r.body);
            if (placementId.equals(point.optString("placement_id")) && (loadId == null || loadId.equals(point.optString("load_id")))) {
                categories.add(point.getString("category"));
            }
        }
        return categories;
    }

    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
