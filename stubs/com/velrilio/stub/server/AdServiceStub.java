// Stand-in for the ad service (config, strategy, log, hb win/lose tracking, reward callback): a local server for tests.
package com.velrilio.stub.server;

import com.czhj.sdk.common.models.AdSlot;
import com.czhj.sdk.common.models.BidRequest;
import com.czhj.sdk.common.models.HeaderBidding;
import com.czhj.sdk.common.utils.AESUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velrilio.sdk.models.Android;
import com.velrilio.sdk.models.Common;
import com.velrilio.sdk.models.CommonEndpointsConfig;
import com.velrilio.sdk.models.HBResponse;
import com.velrilio.sdk.models.MediationApp;
import com.velrilio.sdk.models.MediationChannel;
import com.velrilio.sdk.models.MediationElement;
import com.velrilio.sdk.models.SdkConfig;
import com.velrilio.sdk.models.SdkConfigResponse;
import com.velrilio.sdk.models.StrategyResponseV4;
import com.velrilio.sdk.models.StrategyWaterFall;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AdServiceStub {

    public static final String KEY = "YOUR_AES_KEY_16B";
    /** max_send_log_records in the config: a test can tell the stand-in's config is applied. */
    public static final int MAX_SEND_LOG_RECORDS = 77;

    public static class Received {
        public final String method;
        public final String path; // path and query
        public final Map<String, String> headers; // lower-case names
        public final String body;

        Received(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    private static class Placement {
        String id;
        Map<String, String> settings;
        List<Map<String, String>> elements = new ArrayList<>();
    }

    private final HttpServer server;
    private final String base;
    private final Map<String, Placement> placements = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> apps = new HashMap<>();
    private final Map<String, Map<String, String>> channels = new HashMap<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final List<BidRequest> strategyRequests = new CopyOnWriteArrayList<>();
    private final AtomicInteger seq = new AtomicInteger();
    private volatile Integer loadIntervalSeconds;

    private AdServiceStub() throws IOException {
        loadData();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpHandler keep = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                record(ex, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                reply(ex, 200, null, null);
            }
        };
        for (String path : new String[]{"/log", "/track/win", "/track/lose", "/reward", "/extconfig"}) {
            server.createContext(path, keep);
        }
        server.createContext("/w/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                record(ex, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                reply(ex, 200, configResponse().encode(), null);
            }
        });
        server.createContext("/strategy/v5", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    strategy(ex);
                } catch (Throwable t) {
                    t.printStackTrace();
                    reply(ex, 500, null, null);
                }
            }
        });
    }

    public static AdServiceStub start() {
        try {
            AdServiceStub stub = new AdServiceStub();
            stub.server.start();
            System.setProperty("windmill.server", stub.base);
            return stub;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("windmill.server");
    }

    public void setLoadIntervalSeconds(Integer seconds) {
        loadIntervalSeconds = seconds;
    }

    /** What arrived at paths starting with pathPrefix (strategy requests too, their body the decoded BidRequest). */
    public List<Received> received(String pathPrefix) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.startsWith(pathPrefix)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Waits until count requests arrived at pathPrefix; returns them, or those there are at the timeout. */
    public List<Received> awaitRequests(String pathPrefix, int count, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        List<Received> list = received(pathPrefix);
        while (list.size() < count && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
            list = received(pathPrefix);
        }
        return list;
    }

    /** The first request at pathPrefix, waiting up to timeoutMs; null if none came. */
    public Received awaitRequest(String pathPrefix, long timeoutMs) {
        List<Received> list = awaitRequests(pathPrefix, 1, timeoutMs);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<BidRequest> strategyRequests() {
        return new ArrayList<>(strategyRequests);
    }

    public void clear() {
        received.clear();
        strategyRequests.clear();
    }

    private SdkConfigResponse configResponse() {
        Common common = new Common.Builder()
                .endpoints(new CommonEndpointsConfig.Builder().strategy(base + "/strategy/v5").log(base + "/log").build())
                .configRefresh(3600)
                .disable_up_location(true)
                .max_send_log_records(MAX_SEND_LOG_RECORDS)
                .send_log_interval(3)
                .ready_expire_timestamp(1800)
                .load_interval(loadIntervalSeconds)
                .build();
        Android android = new Android.Builder().disable_boot_mark(true).oaid_api_is_disable(true).build();
        return new SdkConfigResponse.Builder().code(0)
                .config(new SdkConfig.Builder().common_config(common).android_config(android).build()).build();
    }

    private void strategy(HttpExchange ex) throws Exception {
        byte[] body = readAll(ex.getRequestBody());
        if ("1".equals(ex.getRequestHeaders().getFirst("e"))) {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            body = cipher.doFinal(body);
        }
        BidRequest request = BidRequest.ADAPTER.decode(body);
        strategyRequests.add(request);
        record(ex, request.toString());
        String hbArgs = ex.getRequestHeaders().getFirst("hb-args");
        boolean secondRound = hbArgs != null && !hbArgs.isEmpty();

        AdSlot slot = request.slots.isEmpty() ? null : request.slots.get(0);
        String placementId = slot == null ? "" : slot.adslot_id;
        int adType = slot == null || slot.adslot_type.isEmpty() ? -1 : slot.adslot_type.get(0);
        Placement placement = placements.get(placementId);
        StrategyResponseV4.Builder rb = new StrategyResponseV4.Builder();
        String answerHbArgs = null;
        if (placement == null || num(placement.settings, "type", -1) != adType) {
            rb.code(404).error_message("no placement " + placementId + " of ad type " + adType);
            reply(ex, 200, rb.build().encode(), null);
            return;
        }

        boolean hasHb = false;
        for (Map<String, String> e : placement.elements) {
            hasHb |= num(e, "hb", 0) == 1;
        }
        List<MediationElement> elements = new ArrayList<>();
        for (Map<String, String> e : placement.elements) {
            boolean hb = num(e, "hb", 0) == 1;
            if (hasHb && !secondRound) {
                if (hb) {
                    elements.add(element(e, num(e, "price", 0), null));
                }
                continue;
            }
            if (!hb) {
                elements.add(element(e, num(e, "price", 0), null));
                continue;
            }
            // second round: an hb element takes part only if its bid came back in hbs
            HeaderBidding bid = null;
            int channelId = num(apps.get(e.get("app")), "channel", 0);
            for (HeaderBidding h : request.hbs) {
                if (h.channel_id == channelId && h.p_id != null && h.p_id.equals(e.get("placementId"))) {
                    bid = h;
                }
            }
            if (bid == null) {
                continue;
            }
            if (num(e, "bid_type", 0) == 1) {
                String price = bid.options.get("price");
                if (price != null && !price.isEmpty()) {
                    elements.add(element(e, (int) Math.round(Double.parseDouble(price)), null));
                }
            } else {
                String bidId = "bid" + seq.incrementAndGet();
                HBResponse hbResponse = new HBResponse.Builder()
                        .win_url(base + "/track/win?bid=" + bidId)
                        .lose_url(base + "/track/lose?bid=" + bidId)
                        .bid_id(bidId)
                        .response_str("stub-response:" + bidId + ":" + bid.options)
                        .build();
                elements.add(element(e, num(e, "price", 0), hbResponse));
            }
        }
        if (hasHb && !secondRound) {
            answerHbArgs = "hb-" + placement.id + "-" + seq.incrementAndGet();
        } else {
            Collections.sort(elements, new Comparator<MediationElement>() {
                @Override
                public int compare(MediationElement a, MediationElement b) {
                    return b.price - a.price;
                }
            });
        }

        StrategyWaterFall.Builder wb = new StrategyWaterFall.Builder()
                .type(num(placement.settings, "mode", 0))
                .concurrent_count(num(placement.settings, "concurrent", 1))
                .load_timeout(num(placement.settings, "load_timeout", 30))
                .bidding_timeout(num(placement.settings, "bidding_timeout", 3))
                .refresh_interval(num(placement.settings, "refresh", 0))
                .bid_floor(num(placement.settings, "bid_floor", 0));
        List<Integer> appIds = new ArrayList<>();
        List<Integer> channelIds = new ArrayList<>();
        for (MediationElement me : elements) {
            wb.element_ids.add(me.element_id);
            if (!appIds.contains(me.mediation_app_id)) {
                appIds.add(me.mediation_app_id);
                Map<String, String> app = new HashMap<>(apps.get(String.valueOf(me.mediation_app_id)));
                int channelId = Integer.parseInt(app.remove("channel"));
                app.remove("id");
                rb.apps.add(new MediationApp.Builder().app_id(me.mediation_app_id).mediation_channel_id(channelId).options(app).build());
                if (!channelIds.contains(channelId)) {
                    channelIds.add(channelId);
                    Map<String, String> c = channels.get(String.valueOf(channelId));
                    long expire = Long.parseLong(value(c, "expire", "0"));
                    rb.channels.add(new MediationChannel.Builder().channel_id(channelId).name(value(c, "name", ""))
                            .is_custom(Boolean.parseBoolean(value(c, "custom", "false")))
                            .ad_init_class(value(c, "init", "")).ad_class(value(c, "class", ""))
                            .ad_expire_time(expire).build());
                }
            }
        }
        rb.elements.addAll(elements);
        String appId = request.app == null ? "" : request.app.app_id;
        String uid = "";
        try {
            uid = AESUtil.EncryptString("uid-" + appId, KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rb.code(0).error_message("").strategy_id("stub-strategy-" + placement.id).rule_id("stub-rule-" + placement.id)
                .rv_callback_url(base + "/reward").strategy_waterfall(wb.build())
                .single_channel_timeout(num(placement.settings, "channel_timeout", 5)).uid(uid);
        reply(ex, 200, rb.build().encode(), answerHbArgs);
    }

    private MediationElement element(Map<String, String> e, int price, HBResponse hbResponse) {
        Map<String, String> options = new HashMap<>(e);
        for (String key : new String[]{"id", "app", "ecpm", "price", "hb", "bid_type", "day", "hour", "secs"}) {
            options.remove(key);
        }
        return new MediationElement.Builder()
                .element_id(num(e, "id", 0))
                .mediation_app_id(num(e, "app", 0))
                .options(options)
                .ecpm(num(e, "ecpm", price))
                .price(price)
                .hb(num(e, "hb", 0))
                .bid_type(num(e, "bid_type", 0))
                .frequency_day(num(e, "day", 0))
                .frequency_hour(num(e, "hour", 0))
                .frequency_secs(num(e, "secs", 0))
                .hb_response(hbResponse)
                .tag(0)
                .build();
    }

    private void record(HttpExchange ex, String body) {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
        }
        received.add(new Received(ex.getRequestMethod(), ex.getRequestURI().toString(), headers, body));
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String hbArgs) throws IOException {
        if (body != null) {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        }
        if (hbArgs != null) {
            ex.getResponseHeaders().set("hb-args", hbArgs);
        }
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String value(Map<String, String> m, String key, String def) {
        String v = m == null ? null : m.get(key);
        return v == null ? def : v;
    }

    private static int num(Map<String, String> m, String key, int def) {
        String v = value(m, key, "");
        return v.isEmpty() ? def : Integer.parseInt(v);
    }

    // one line per channel, app, placement and element: "<kind> <id> key=value ..."
    private void loadData() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                AdServiceStub.class.getResourceAsStream("placements.txt"), StandardCharsets.UTF_8));
        Placement current = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] tokens = line.split("\\s+");
            Map<String, String> m = new HashMap<>();
            m.put("id", tokens[1]);
            for (int i = 2; i < tokens.length; i++) {
                int eq = tokens[i].indexOf('=');
                m.put(tokens[i].substring(0, eq), tokens[i].substring(eq + 1));
            }
            if ("channel".equals(tokens[0])) {
                channels.put(tokens[1], m);
            } else if ("app".equals(tokens[0])) {
                apps.put(tokens[1], m);
            } else if ("placement".equals(tokens[0])) {
                current = new Placement();
                current.id = tokens[1];
                current.settings = m;
                placements.put(current.id, current);
            } else if ("element".equals(tokens[0]) && current != null) {
                current.elements.add(m);
            }
        }
        reader.close();
    }
}
