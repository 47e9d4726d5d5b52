/*
 * Sends one POST that asks the server for the ad strategy of a placement and turns the reply into
 * ordered ADStrategy lists for a StrategyCallback. getBody builds the request from buildBidRequest
 * plus custom and per-request options, then encrypts the encoded bytes with AESUtil.
 * parseNetworkResponse decodes the StrategyResponseV4 reply, keeps its hb-args header in hbArgs
 * and stores the decrypted uid in ClientMetadata. Volley then calls deliverResponse, which hands
 * the reply to handleStrategyResponse, or deliverError, which reports a network error code. Either
 * way the outcome reaches the callback through onWaterfallReady or onStrategyResult.
 */
package com.velrilio.sdk.strategy;

import android.text.TextUtils;

import com.czhj.sdk.common.ClientMetadata;
import com.czhj.sdk.common.models.AdSlot;
import com.czhj.sdk.common.models.App;
import com.czhj.sdk.common.models.BidRequest;
import com.czhj.sdk.common.models.Device;
import com.czhj.sdk.common.models.DeviceId;
import com.czhj.sdk.common.models.HeaderBidding;
import com.czhj.sdk.common.models.ModelBuilderCreator;
import com.czhj.sdk.common.models.Network;
import com.czhj.sdk.common.models.Privacy;
import com.czhj.sdk.common.models.StrategyReq;
import com.czhj.sdk.common.models.User;
import com.czhj.sdk.common.network.SigmobRequest;
import com.czhj.sdk.common.utils.AESUtil;
import com.czhj.sdk.common.utils.Preconditions;
import com.czhj.volley.DefaultRetryPolicy;
import com.czhj.volley.NetworkResponse;
import com.czhj.volley.ParseError;
import com.czhj.volley.Request;
import com.czhj.volley.Response;
import com.czhj.volley.VolleyError;
import com.czhj.volley.toolbox.HttpHeaderParser;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.loader.PrivacyConfig;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.models.HBResponse;
import com.velrilio.sdk.models.MediationApp;
import com.velrilio.sdk.models.MediationChannel;
import com.velrilio.sdk.models.MediationElement;
import com.velrilio.sdk.models.StrategyResponseV4;
import com.velrilio.sdk.models.StrategyWaterFall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StrategyRequest extends SigmobRequest {

    /**
     * Receives the outcome of the request. onWaterfallReady gets the tag-0 strategies to load and
     * the waterfall parameters. onStrategyResult reports a failure with an error code, any
     * strategies that were built, and an ADStrategy holding the strategy ids when the reply had a
     * waterfall.
     */
    public static interface StrategyCallback {
        void onStrategyResult(List<ADStrategy> adStrategy, ADStrategy errorStrategy, int code, String error);

        void onWaterfallReady(List<ADStrategy> adStrategy, StrategyParams strategyParams);
    }

    private final StrategyCallback callback;
    private final String placementId;
    private final String userId;
    private final int adType;
    /**
     * Optional header-bidding entries; they reach the request only if set through
     * setHeaderBiddings before getBody runs and only when the list is non-empty.
     */
    private List<HeaderBidding> headerBiddings;
    private WindMillAdRequest adRequest;

    /**
     * Value of the hb-args response header, or empty when absent. parseNetworkResponse writes it,
     * getHeaders echoes it as a request header when non-empty, and handleStrategyResponse turns it
     * into the header-bidding flag of StrategyParams.
     */
    private String hbArgs;

    /**
     * Copies placement id, ad type and user id out of adRequest, so adRequest must not be null;
     * failures are reported through the overridden deliverError.
     */
    public StrategyRequest(final String url, WindMillAdRequest adRequest, StrategyCallback callback) {
        super(url, Request.Method.POST, null);
        Preconditions.NoThrow.checkNotNull(callback);
        this.callback = callback;
        placementId = adRequest.getPlacementId();
        adType = adRequest.getAdType();
        userId = adRequest.getUserId();
        this.adRequest = adRequest;
        this.hbArgs = "";
        // Ten-second timeout with no retries and no backoff, so a slow or failed request fails
        // once and goes straight to deliverError.
        setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 0.0F));
        setShouldCache(false);
    }

    private Network.Builder networkBuilder;
    private Device.Builder deviceBuilder;
    private AdSlot.Builder adSlotBuilder;

    /**
     * Creates an ADStrategy holding only the strategy-level data shared by every element of the
     * reply: ids, A/B test data, reward callback url and bid floor. It reads strategy_waterfall
     * without a null check, so every caller invokes it only after confirming that field is
     * non-null.
     */
    private ADStrategy buildStrategy(StrategyResponseV4 strategyResponseV4) {
        return new ADStrategy(adType, placementId, strategyResponseV4.strategy_id, strategyResponseV4.rule_id, strategyResponseV4.enable_ab_test, strategyResponseV4.rv_callback_url,
                strategyResponseV4.strategy_waterfall.ab_flag, strategyResponseV4.strategy_waterfall.experiment_id, strategyResponseV4.strategy_waterfall.sub_experiment_id,strategyResponseV4.strategy_waterfall.bid_floor);
    }

    /**
     * Assembles app, device, network, ad slot, privacy, user, header-bidding and strategy-state
     * sections into a BidRequest builder. Any Throwable is logged and the partly filled builder is
     * still returned, so getBody may send a request that lacks the sections after the failing
     * step.
     */
    public BidRequest.Builder buildBidRequest() {
        BidRequest.Builder bidBuilder = new BidRequest.Builder();
        try {

            //建立app模板-->app
            App.Builder appBuilder = ModelBuilderCreator.createApp();
            appBuilder.app_id(WindMillAd.sharedAds().getAppId());
            bidBuilder.app(appBuilder.build());

            //建立device模板
            deviceBuilder = ModelBuilderCreator.createDevice();

            //建立deviceId模板-->did
            DeviceId.Builder deviceIdBuilder = ModelBuilderCreator.createDeviceId();
            // The user id goes into the device id only when the request carries a non-empty one.
            if (!TextUtils.isEmpty(userId)) {
                deviceIdBuilder.user_id(userId);
            }
            deviceBuilder.did(deviceIdBuilder.build());
            bidBuilder.device(deviceBuilder.build());


            //建立network模板
            networkBuilder = ModelBuilderCreator.createNetwork();
            bidBuilder.network(networkBuilder.build());

            //建立adslot模板
            adSlotBuilder = ModelBuilderCreator.createAdSlot();
            // adslot add adlst_type
            adSlotBuilder.adslot_type.add(adType);
            if (!TextUtils.isEmpty(placementId)) {
                adSlotBuilder.adslot_id(placementId);
            }
            bidBuilder.slots.add(adSlotBuilder.build());


            //Privacy
            Privacy.Builder privacyBuilder = new Privacy.Builder();
            privacyBuilder.age(PrivacyConfig.getInstance().getUserAge());
            privacyBuilder.child_protection(PrivacyConfig.getInstance().getChildProtection());
            privacyBuilder.gdpr_consent(PrivacyConfig.getUserGDPRConsentStatus());

            bidBuilder.privacy(privacyBuilder.build());

            User.Builder userbuilder = new User.Builder();

            userbuilder.is_minor(!PrivacyConfig.getInstance().isAdult());
            userbuilder.disable_personalized_recommendation(!PrivacyConfig.getInstance().isPersonalizedAdvertisingOn());
            userbuilder.change_recommendation_state(PrivacyConfig.getInstance().getChangeRecommendationState());
            bidBuilder.user(userbuilder.build());

            //header_bidding add hbs
            if (headerBiddings != null && headerBiddings.size() > 0) {
                bidBuilder.hbs(headerBiddings);
            }
            //strategyReq
            StrategyReq.Builder strategyReqBuilder = new StrategyReq.Builder();
            // Tells the server whether StrategyManager has already loaded a strategy and, if one
            // was recorded for this placement, which strategy id it last used.
            strategyReqBuilder.strategy_init(StrategyManager.strategyLoaded);
            String lastStrategy_id = StrategyManager.lastStrategyIds.get(placementId);
            if (!TextUtils.isEmpty(lastStrategy_id)) {
                strategyReqBuilder.last_strategy_id(lastStrategy_id);
            }
            bidBuilder.strategy_req(strategyReqBuilder.build());
        } catch (Throwable throwable) {
            WMLogUtil.e(throwable.getMessage());
        }
        return bidBuilder;
    }

    /**
     * Only a reply with code 0, a waterfall and non-empty element_ids can yield strategies; every
     * other case goes to onStrategyResult with either the server code or ERROR_STRATEGY_REQUEST.
     * Each waterfall element id is resolved by joining elements on element_id, then apps on
     * mediation_app_id, then channels on mediation_channel_id.
     */
    protected void handleStrategyResponse(StrategyResponseV4 strategyResponseV4) {
       WMLogUtil.dd(WMLogUtil.TAG,"StrategyResponse:" + strategyResponseV4);
        try {
            // League ad strategy
            List<ADStrategy> adStrategys = null;
            StrategyParams strategyParams = null;
            if (strategyResponseV4.code == 0) {
                if (strategyResponseV4.strategy_waterfall != null) {// There is waterfall information
                    if (strategyResponseV4.strategy_waterfall.element_ids != null && strategyResponseV4.strategy_waterfall.element_ids.size() > 0) {
                        StrategyWaterFall waterFall = strategyResponseV4.strategy_waterfall;
                        List<ADStrategy> adStrategysTag0 = new ArrayList<>();
                        List<ADStrategy> adStrategysTag = new ArrayList<>();
                        // Walks element_ids in server order, so both result lists keep the
                        // waterfall order; a fresh ADStrategy is built for each id.
                        for (int i = 0; i < waterFall.element_ids.size(); i++) {

                            ADStrategy adStrategy = buildStrategy(strategyResponseV4);
                            // These maps live for one waterfall id only; if several elements or
                            // apps share an id, their options accumulate here while the later
                            // match overwrites the single-valued fields.
                            Map<String, Object> appOptions = new HashMap<>();
                            Map<String, Object> placementOptions = new HashMap<>();
                            int waterFall_element_id = waterFall.element_ids.get(i);

                            // Take out mediation_app_id as the foundation
                            if (strategyResponseV4.elements != null && strategyResponseV4.elements.size() > 0) {
                                for (int elementIndex = 0; elementIndex < strategyResponseV4.elements.size(); elementIndex++) {
                                    MediationElement mediationElement = strategyResponseV4.elements.get(elementIndex);
                                    // Every element with the matching id is applied, not just the
                                    // first, so with duplicate ids the last matching element's
                                    // values stand.
                                    if (waterFall_element_id == mediationElement.element_id) {// Matching the corresponding waterfall ad information
                                        adStrategy.setElement_id(waterFall_element_id);
                                        int mediationAppId = mediationElement.mediation_app_id;
                                        if (mediationElement.options != null) {
                                            placementOptions.putAll(mediationElement.options);
                                            // The network-side placement id comes from the
                                            // element's own options under the key placementId.
                                            adStrategy.setPlacement_id(mediationElement.options.get("placementId"));
                                            adStrategy.addOptions(placementOptions);
                                        }
                                        adStrategy.setFrequency_day(mediationElement.frequency_day);
                                        adStrategy.setFrequency_hour(mediationElement.frequency_hour);
                                        adStrategy.setFrequency_secs(mediationElement.frequency_secs);
                                        // ecpm and price are stored as strings by concatenation,
                                        // so an ecpm of 120 becomes "120".
                                        adStrategy.setEcpm(mediationElement.ecpm + "");
                                        if (mediationElement.hb_response != null) {
                                            HBResponse hb = mediationElement.hb_response;
                                            adStrategy.setHbResponse(new ADStrategy.HBResponse(hb.win_url, hb.lose_url, hb.bid_id, hb.response_str));
                                        }
                                        adStrategy.setPrice(mediationElement.price + "");
                                        adStrategy.setHb(mediationElement.hb);
                                        adStrategy.setBid_type(mediationElement.bid_type);
                                        adStrategy.setTag(mediationElement.tag);

                                        // Look for corresponding platform information with mediation_app_id
                                        if (strategyResponseV4.apps != null && strategyResponseV4.apps.size() > 0) {
                                            for (int appIndex = 0; appIndex < strategyResponseV4.apps.size(); appIndex++) {
                                                MediationApp mediationApp = strategyResponseV4.apps.get(appIndex);
                                                if (mediationAppId == mediationApp.app_id) {// Matching the corresponding mediation_app_id
                                                    int mediation_channel_id = mediationApp.mediation_channel_id;
                                                    if (mediationApp.options != null) {
                                                        appOptions.putAll(mediationApp.options);
                                                        // The network app id and key come from the app
                                                        // options under appId and apiKey.
                                                        adStrategy.setAppId(mediationApp.options.get("appId"));
                                                        adStrategy.setAppKey(mediationApp.options.get("apiKey"));
                                                        adStrategy.addAppOptions(appOptions);
                                                    }
                                                    if (strategyResponseV4.channels != null && strategyResponseV4.channels.size() > 0) {

                                                        for (int channelIndex = 0; channelIndex < strategyResponseV4.channels.size(); channelIndex++) {
                                                            MediationChannel mediationChannel = strategyResponseV4.channels.get(channelIndex);
                                                            if (mediation_channel_id == mediationChannel.channel_id) {// Look for channel id, if the same, fill in the information, and mark it as the required ad strategy
                                                                adStrategy.setName(mediationChannel.name);
                                                                adStrategy.setExpired_time(mediationChannel.ad_expire_time);
                                                                adStrategy.setExtraCloseCallBack(mediationChannel.enable_extra_close_callback);
                                                                adStrategy.setChannel_id(mediationChannel.channel_id);
                                                                // The per-channel timeout is the strategy-wide
                                                                // single_channel_timeout, not a value from the
                                                                // channel itself.
                                                                adStrategy.setChannel_timeout(strategyResponseV4.single_channel_timeout);
                                                                adStrategy.setIs_custom(mediationChannel.is_custom);
                                                                adStrategy.setAd_init_class(mediationChannel.ad_init_class);
                                                                adStrategy.setAd_class(mediationChannel.ad_class);

                                                                // This is the only place the flag is set, so a
                                                                // strategy counts only when its element, app and
                                                                // channel all matched; a break anywhere in that
                                                                // chain keeps it out of both lists.
                                                                adStrategy.setRightObject(true);
                                                            }
                                                        }
                                                    } else {
                                                        WMLogUtil.e("deliverResponse: strategyResponseV4.channel is null");
                                                    }
                                                }
                                            }
                                        } else {
                                            WMLogUtil.e("deliverResponse: strategyResponseV4.apps is null");
                                        }
                                    }
                                }
                            } else {
                                WMLogUtil.e("deliverResponse: strategyResponseV4.elements is null");
                            }
                            // Valid strategies are split by tag. For tags [0, 2, 0], the first and
                            // third go to adStrategysTag0 and the second goes to adStrategysTag.
                            if (adStrategy.isRightObject()) {
                                if (adStrategy.getTag() == 0) {
                                    adStrategysTag0.add(adStrategy);
                                } else {
                                    adStrategysTag.add(adStrategy);
                                }
                            } else {
                                WMLogUtil.e("This adStrategy is not pass: " + adStrategy.toString());
                            }
                        }
                        // Waterfall settings such as concurrency, timeouts, refresh interval and
                        // auto-load are copied from the reply; the header-bidding flag is true
                        // when parseNetworkResponse captured a non-empty hb-args header.
                        strategyParams = new StrategyParams(waterFall.concurrent_count, strategyResponseV4.strategy_id, waterFall.ab_flag
                                , strategyResponseV4.enable_ab_test, waterFall.load_timeout, waterFall.type
                                , !TextUtils.isEmpty(hbArgs), waterFall.refresh_interval, waterFall.playing_auto_load, waterFall.bid_bottom_line_switch, waterFall.bidding_timeout);

                        // A waterfall is ready only with at least one tag-0 strategy, and the
                        // non-zero-tag strategies travel inside strategyParams. With no tag-0
                        // strategy, the matched non-zero-tag ones are passed back as a failure
                        // result.
                        if (adStrategysTag0.size() > 0) {
                            strategyParams.setStrategies(adStrategysTag);
                            callback.onWaterfallReady(adStrategysTag0, strategyParams);
                        } else {
                            callback.onStrategyResult(adStrategysTag, buildStrategy(strategyResponseV4), WindMillError.ERROR_STRATEGY_REQUEST.getErrorCode(), "strategyResponse list is null");
                        }

                    } else {
                        // With an empty or null element_ids list nothing is built, so the strategy
                        // list passed here is null.
                        callback.onStrategyResult(adStrategys, buildStrategy(strategyResponseV4), WindMillError.ERROR_STRATEGY_REQUEST.getErrorCode(), "strategyResponse element_ids is null");
                    }
                } else {
                    callback.onStrategyResult(adStrategys, null, WindMillError.ERROR_STRATEGY_REQUEST.getErrorCode(), "strategyResponse strategy_waterfall is null");
                }
            } else {
                // A non-zero server code is forwarded with the server's own message; strategy ids
                // are attached only when the reply still carried a waterfall.
                callback.onStrategyResult(adStrategys, strategyResponseV4.strategy_waterfall != null ? buildStrategy(strategyResponseV4) : null, strategyResponseV4.code, strategyResponseV4.error_message);
            }
        } catch (Throwable throwable) {
            // Any exception here, including one thrown from inside a callback, is reported as a
            // strategy error with null strategies.
            WMLogUtil.e("strategy exception " + throwable.getMessage());
            callback.onStrategyResult(null, null, WindMillError.ERROR_STRATEGY_REQUEST.getErrorCode(), throwable.getMessage());
        }
    }

    /**
     * Must be called before the request body is built, because buildBidRequest reads this list
     * while building the body.
     */
    public void setHeaderBiddings(List<HeaderBidding> headerBiddings) {
        this.headerBiddings = headerBiddings;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Also receives the ParseError produced by parseNetworkResponse, so a reply that fails to
        // decode is reported with the network error code as well.
        if (callback != null) {
            callback.onStrategyResult(null, null, WindMillError.ERROR_NETWORK.getErrorCode(), error.getMessage());
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        // parseNetworkResponse succeeds only with a StrategyResponseV4, which is what makes this
        // cast hold.
        handleStrategyResponse((StrategyResponseV4) response);
    }

    @Override
    public byte[] getBody() {
        BidRequest bid_request = null;
        try {
            // createAdsPostEntry
            BidRequest.Builder bidBuilder = buildBidRequest();
            Map<String, String> customMap = WindMillAd.sharedAds().getCustomMap();

            if (customMap != null && customMap.size() > 0) {
                // The custom map configured on WindMillAd is merged into ext_options.
                bidBuilder.ext_options.putAll(customMap);
            }
            // load_id is written after the custom map, so it replaces any custom entry with the
            // same key.
            if (adRequest != null && !TextUtils.isEmpty(adRequest.getLoadId()) && bidBuilder.ext_options != null) {
                bidBuilder.ext_options.put("load_id", adRequest.getLoadId());
            }
            // Per-request option values are stored as Objects and sent as strings: null values are
            // dropped, and an Integer 3 becomes "3".
            if (adRequest != null && adRequest.getOptions() != null) {
                Set<String> keySet = adRequest.getOptions().keySet();
                Map<String, String> options = new HashMap<>();
                for (String key : keySet) {
                    if (adRequest.getOptions().get(key) != null) {
                        //保存的是Object，取出来后getValue需要转类型
                        options.put(key, adRequest.getOptions().get(key).toString());
                    }
                }
                bidBuilder.options(options);
            }
            bidBuilder.disable_mediation(false);
            bid_request = bidBuilder.build();
        } catch (Throwable e) {
            WMLogUtil.e(e.getMessage());
        }

        // A null body is returned when the request could not be built.
        if (bid_request == null) {
            WMLogUtil.e("builder Ads Post entry fail ");
            return null;
        }
        WMLogUtil.dd(WMLogUtil.TAG,getUrl()+ " send strategy request:" + bid_request.toString());
        try {
            // The encoded protobuf bytes are encrypted before sending; the body content type is
            // therefore raw binary.
            return AESUtil.Encrypt(bid_request.encode(), "YOUR_AES_KEY_16B");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bid_request.encode();
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }


    @Override
    public Map<String, String> getHeaders() {
        // Adds e=1 whenever the parent supplies a header map, and adds hb-args only when a value
        // was captured earlier.
        Map<String, String> headers = super.getHeaders();
        WMLogUtil.d(WMLogUtil.TAG,"HB_STR: " + hbArgs);
        if (null != headers) {
            headers.put("e", "1");
            if (!TextUtils.isEmpty(hbArgs)) {
                headers.put("hb-args", hbArgs);
                WMLogUtil.d(WMLogUtil.TAG, "getHeaders: " + headers.toString());
            }
        }
        return headers;
    }

    @Override
    protected Response<StrategyResponseV4> parseNetworkResponse(NetworkResponse response) {
        //通用解析
        try {
            if (null != response.headers) {
                WMLogUtil.d(WMLogUtil.TAG,"parseNetworkResponse: " + response.headers.toString());

                // A missing or empty hb-args header resets hbArgs to empty, so a stale value does
                // not carry over.
                String arg = response.headers.get("hb-args");
                hbArgs = TextUtils.isEmpty(arg) ? "" : arg;
            }

            WMLogUtil.d(WMLogUtil.TAG,"HB_STR: " + hbArgs);

            String uid = "";
            // The body is decoded as the StrategyResponseV4 protobuf through its ADAPTER; a decode
            // failure falls through to the ParseError below.
            StrategyResponseV4 strategyResponseV4 = StrategyResponseV4.ADAPTER.decode(response.data);

            try {
                // A uid that cannot be decrypted only prints a stack trace; the response is still
                // returned as a success.
                uid = AESUtil.DecryptString(strategyResponseV4.uid, "YOUR_AES_KEY_16B");
                ClientMetadata.getInstance().setUid(uid);
            }catch (Exception e){
                e.printStackTrace();
            }

            return Response.success(strategyResponseV4, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Throwable throwable) {
            // Any failure while decoding becomes a ParseError, which Volley routes to
            // deliverError.
            return Response.error(new ParseError(throwable));
        }
    }
}
