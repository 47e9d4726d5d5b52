package com.velrilio.sdk.loader;

import static com.velrilio.sdk.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.czhj.sdk.common.ClientMetadata;
import com.czhj.sdk.common.models.BidRequest;
import com.czhj.sdk.common.models.HeaderBidding;
import com.sigmob.windad.WindBaseAd;
import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.stub.server.AdServiceStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Header bidding through AdLoadController2: two strategy rounds, client prices, server tokens, win/lose reports.
@RunWith(RobolectricTestRunner.class)
public class HeaderBiddingTest {
    final VideoAdRecorder ad = new VideoAdRecorder();

    static Object field(Class<?> type, Object object, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    // what the Sigmob stand-in's ad of the element with this adapter key heard: winInfo or lossInfo
    static Object heard(AdLoadController2 controller, String adapterKey, String info) throws Exception {
        Object adapter = controller.getAdapterMap().get(adapterKey);
        return field(WindBaseAd.class, field(adapter.getClass(), adapter, "rewardVideoAd"), info);
    }

    static JSONObject hbTracking(AdServiceStub server) throws Exception {
        for (AdServiceStub.Received r : server.received("/log")) {
            JSONObject point = new JSONObject(r.body);
            if ("hb_tracking".equals(point.getString("category"))) {
                return point;
            }
        }
        return null;
    }

    @Test
    public void twoRoundsCarryPricesAndTokensAndTheWinnerAndLoserAreTold() throws Exception {
        AdServiceStub server = TestSupport.startSdk();
        server.clear();
        AdLoadController2 controller = ad.load(1, "rv_hb");
        ad.await("loaded");

        List<AdServiceStub.Received> rounds = server.received("/strategy");
        assertEquals(2, rounds.size());
        assertEquals("1", rounds.get(0).headers.get("e")); // encrypted bodies, which the stub decrypts
        assertEquals("1", rounds.get(1).headers.get("e"));
        assertNull(rounds.get(0).headers.get("hb-args"));
        assertTrue(rounds.get(1).headers.get("hb-args"), rounds.get(1).headers.get("hb-args").startsWith("hb-rv_hb-"));
        List<BidRequest> requests = server.strategyRequests();
        assertTrue(requests.get(0).hbs.isEmpty());
        Map<String, Map<String, String>> hbs = new HashMap<>();
        for (HeaderBidding bid : requests.get(1).hbs) {
            hbs.put(bid.p_id, bid.options);
        }
        assertEquals(2, hbs.size());
        assertEquals(Collections.singletonMap("price", "0"), hbs.get("sig_rv_c2s")); // the client bid's price
        assertEquals(Collections.singletonMap("sdkVersion", "4.0.0"), hbs.get("sig_rv_s2s")); // the server bid's token
        assertEquals("uid-app1", field(ClientMetadata.class, ClientMetadata.getInstance(), "mUid"));

        // the server bid (800) wins over the normal element (300) and the client bid (0)
        ADStrategy winner = controller.strategies.get(0);
        assertEquals(802, winner.getElement_id());
        AdServiceStub.Received win = server.awaitRequest("/track/win", 5000);
        assertNotNull(win);
        assertTrue(win.path, winner.getHbResponse().getWin_url().endsWith(win.path));
        await("hb_tracking point", () -> hbTracking(server) != null); // TrackingRequest commits it
        JSONObject tracking = hbTracking(server);
        assertEquals("win", tracking.getString("tracking_type"));
        assertEquals(winner.getHbResponse().getWin_url(), tracking.getString("url"));
        assertEquals("200", tracking.getString("http_code"));
        assertEquals("800", ((Map<?, ?>) heard(controller, "9_802_sig_rv_s2s", "winInfo")).get("AUCTION_PRICE"));
        assertEquals("800", ((Map<?, ?>) heard(controller, "9_801_sig_rv_c2s", "lossInfo")).get("AUCTION_PRICE"));
    }

    @Test
    public void aClientBidSilentUntilTheBiddingTimeoutIsReportedFailedAndLeftOut() {
        final AdServiceStub server = TestSupport.startSdk();
        server.clear();
        ad.load(1, "rv_hb_silent");
        await("bid load", () -> SilentAdapter.loads.contains("silent_bid"));
        TestSupport.advance(900);
        assertEquals(1, server.awaitRequests("/strategy", 2, 300).size());
        TestSupport.advance(200);
        ad.await("loaded");

        List<HeaderBidding> hbs = server.strategyRequests().get(1).hbs;
        assertEquals(1, hbs.size());
        assertEquals("sig_s2s", hbs.get(0).p_id);
        final String timeout = "\"error_code\":\"" + WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode() + "\"";
        await("bid failure point", () -> {
            for (AdServiceStub.Received point : server.received("/log")) {
                if (point.body.contains("\"category\":\"bid_c2c\"") && point.body.contains("\"aggr_placement_id\":\"silent_bid\"")
                        && point.body.contains("\"hb_response\":\"0\"") && point.body.contains(timeout)) {
                    return true;
                }
            }
            return false;
        });
        // the server bid (200) lost to the normal element (500)
        AdServiceStub.Received lose = server.awaitRequest("/track/lose", 5000);
        assertNotNull(lose);
        assertTrue(lose.path, lose.path.startsWith("/track/lose?bid="));
    }
}
