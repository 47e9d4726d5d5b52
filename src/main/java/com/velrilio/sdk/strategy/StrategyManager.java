/*
 * Drives one ad placement's waterfall load. It fetches a strategy list from the configured
 * endpoint, can run a bidding round, and then hands the final ordered list to a loader. load()
 * queues a StrategyRequest whose listener either dispatches the strategies directly or, when
 * params.bidding is set, splits header-bidding entries into server-side header options and
 * client-side price requests. Client prices are gathered through priceCallback under a timeout run
 * by a main-looper Handler, and sendStrategyRequest() then re-queues the same request object
 * carrying the collected HeaderBidding entries. A non-bidding response clears strategyRequest, and
 * dispatchStrategies() picks a loader by params.loadModel, which start(), handleStrategy() and
 * stop() then drive.
 */
package com.velrilio.sdk.strategy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.czhj.sdk.common.ClientMetadata;
import com.czhj.sdk.common.models.HeaderBidding;
import com.czhj.sdk.common.network.Networking;
import com.czhj.sdk.common.network.SigmobRequestUtil;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.adapter.AdEventReporter;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.utils.PrefsUtils;
import com.velrilio.sdk.point.PointEntityWind;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An instance tracks one load cycle at a time, and each load() call wipes the bidding state of the
 * one before.
 */
public class StrategyManager {
    private StrategyCallback callback;

    private StrategyParams strategyConfig;

    private StrategyLoader strategyLoader;

    private WindMillAdRequest adRequest;

    private StrategyRequest strategyRequest;

    /**
     * Shared by every instance. It maps a placement id to the strategyId of its most recent
     * waterfall response and is written only when that id is non-empty.
     */
    public static Map<String, String> lastStrategyIds = new HashMap<>();

    /**
     * Header-bidding entries sent with the follow-up request: server-side options added in
     * onWaterfallReady and client prices added in onPriceSuccess.
     */
    private List<HeaderBidding> headerBiddings = new ArrayList<>();

    /**
     * Client-side bidders (hb == 1 and bid_type == 1) that remain after the frequency filter; the
     * price round waits for each of them.
     */
    private List<ADStrategy> strategies = new ArrayList<>();

    /**
     * Client bidders that have answered, by success or failure; when its size reaches that of
     * strategies the round ends before the timeout.
     */
    private List<ADStrategy> pricedStrategies = new ArrayList<>();

    /**
     * Set when the timeout fires, so that late price answers are dropped.
     */
    private boolean priceTimedOut = false;
    /**
     * Static flag set to true whenever any instance receives a waterfall response.
     */
    public static boolean strategyLoaded = false;

    // Message 1 starts client-side price requests, message 2 signals that pricing timed out.
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    // The default budget is 3000 ms. biddingTimeout is in seconds, so a value of 2
                    // gives 2000 ms, and 0 keeps the default.
                    int timeOut = 3000;
                    if (strategyConfig != null && strategyConfig.biddingTimeout != 0) {
                        timeOut = strategyConfig.biddingTimeout * 1000;
                    }
                    if (strategies != null && strategies.size() > 0) {
                        priceTimedOut = false;
                        // Dropping any pending timeout first means only this round's timer can end
                        // it.
                        timeoutHandler.removeMessages(2);

                        timeoutHandler.sendEmptyMessageDelayed(2, timeOut);

                        pricedStrategies.clear();

                        for (ADStrategy strategy : strategies
                        ) {

                            if (callback != null)
                                callback.requestPrice(strategy, priceCallback);
                        }

                    } else {
                        // With no client bidders the timeout path runs at once; since nothing is
                        // missing it reports no failures and just re-sends the request with the
                        // header entries already gathered.
                        timeoutHandler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                    if (priceCallback != null) {
                        priceCallback.onPriceTimeout(new WMAdapterError(WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(), WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage()));
                    }
                    break;

            }
        }
    };

    public StrategyManager(StrategyCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds the request only once. While strategyRequest is non-null, a new load() re-queues the
     * existing object, whose request and listener were fixed when it was made. It is nulled on a
     * non-bidding response or on error, so the next load builds a fresh one.
     */
    private void createStrategyRequest(final WindMillAdRequest request, StrategyRequest.StrategyCallback callbackListener) {

        if (strategyRequest == null) {
            strategyRequest = new StrategyRequest(ConfigManager.getInstance().getStrategyEndpoint(), request, callbackListener);
        }
    }

    private PriceCallback priceCallback = new PriceCallback() {
        @Override
        public void onPriceTimeout(WMAdapterError error) {

            WMLogUtil.d(WMLogUtil.TAG, strategies.size() + "--------PriceTimeOut---------" + pricedStrategies.size());
            // Marking the round as timed out before reporting makes onPriceSuccess and
            // onPriceFailure ignore any answer that arrives afterwards.
            priceTimedOut = true;
            // Only bidders missing from pricedStrategies get a failure event carrying the timeout
            // error; for example, with three bidders and one answer, two failures are reported.
            if (pricedStrategies.size() < strategies.size()) {
                for (int i = 0; i < strategies.size(); i++) {
                    ADStrategy strategy = strategies.get(i);
                    boolean contains = pricedStrategies.contains(strategy);
                    WMLogUtil.d(WMLogUtil.TAG, "--------contains---------" + contains);
                    if (!contains) {
                        reportBidFailure(strategy, error);
                    }
                }
            }
            // The request is re-sent even if no price came in, so the waterfall still proceeds.
            sendStrategyRequest();
        }

        @Override
        public void onPriceFailure(ADStrategy strategy, WMAdapterError error) {
            WMLogUtil.d(WMLogUtil.TAG, priceTimedOut + "--------PriceFail---------" + error.toString());
            // Answers that arrive after the timeout, or for a strategy not in this round's list,
            // are ignored.
            if (priceTimedOut || !strategies.contains(strategy)) return;
            // A failure still counts as an answer toward the completion check below.
            pricedStrategies.add(strategy);
            reportBidFailure(strategy, error);

            if (pricedStrategies.size() == strategies.size()) {
                timeoutHandler.removeMessages(2);
                sendStrategyRequest();
            }
        }

        @Override
        public void onPriceSuccess(final ADStrategy strategy, String price) {
            WMLogUtil.d(WMLogUtil.TAG, priceTimedOut + "--------PriceSuccess---------" + price + ":" + strategy.getPlacement_id());
            if (priceTimedOut || !strategies.contains(strategy)) return;
            // The returned price string is stored as both ecpm and price on the strategy.
            strategy.setEcpm(price);
            strategy.setPrice(price);
            pricedStrategies.add(strategy);

            // The bid_c2c event marks hb_response "1" for a success, the counterpart of the "0" in
            // reportBidFailure.
            if (adRequest != null) {
                AdEventReporter.report("bid_c2c", adRequest, strategy, new AdEventReporter.EventCallback() {
                    @Override
                    public void onPointCreated(Object object) {
                        if (object instanceof PointEntityWind) {
                            PointEntityWind pointEntityWind = (PointEntityWind) object;
                            pointEntityWind.setLoad_id(adRequest.getLoadId());

                            pointEntityWind.setHb_response("1");
                            if (strategy.getHbResponse() != null)
                                pointEntityWind.setHb_id(strategy.getHbResponse().getHb_id());
                        }
                    }
                });
            }
            // Unlike the server-side entries built in onWaterfallReady, a client price entry
            // carries the price option and the strategy's currency.
            Map<String, String> headerOptions = new HashMap<>();
            headerOptions.put("price", price);

            HeaderBidding.Builder headerBidding = new HeaderBidding.Builder();
            headerBidding.channel_id(strategy.getChannel_id());
            headerBidding.options(headerOptions);
            headerBidding.cur(strategy.getCurrency());
            headerBidding.p_id(strategy.getPlacement_id());
            headerBiddings.add(headerBidding.build());


            // Once every bidder has answered, the pending timeout is cancelled so onPriceTimeout
            // cannot run and send the request a second time.
            if (pricedStrategies.size() == strategies.size()) {
                timeoutHandler.removeMessages(2);
                sendStrategyRequest();
            }
        }
    };

    /**
     * Does nothing until dispatchStrategies has created a loader.
     */
    public void start() {
        if (strategyLoader != null)
            strategyLoader.initialize();
    }

    /**
     * Starts a fresh cycle: pending handler messages and all bidding state from any earlier load
     * are discarded before the new request is queued.
     */
    public void load(final WindMillAdRequest request, int adType) {
        this.adRequest = request;

        timeoutHandler.removeCallbacksAndMessages(null);
        headerBiddings.clear();
        pricedStrategies.clear();
        strategies.clear();
        priceTimedOut = false;
        // In onWaterfallReady the strategies parameter shadows the field, so the field is always
        // reached through StrategyManager.this.
        StrategyRequest.StrategyCallback strategyCallback = new StrategyRequest.StrategyCallback() {
            @Override
            public void onWaterfallReady(List<ADStrategy> strategies, final StrategyParams params) {
                WMLogUtil.d(WMLogUtil.TAG, "onSuccess:" + params.bidding);
                strategyConfig = params;
                strategyLoaded = true;
                if (!TextUtils.isEmpty(params.strategyId)) {
                    lastStrategyIds.put(request.getPlacementId(), params.strategyId);
                }
                // With bidding on, this response is only a first pass. Entries with hb == 1 go
                // either to client price requests (bid_type 1) or to server-side header options
                // built by the callback, and other entries are not kept.
                if (params.bidding) {

                    for (int i = 0; i < strategies.size(); i++) {
                        ADStrategy strategy = strategies.get(i);
                        if (strategy.getHb() == 1) {
                            if (strategy.getBid_type() == 1) {
                                StrategyManager.this.strategies.add(strategy);
                            } else {
                                if (callback != null) {
                                    Map<String, String> headerOptions = callback.buildHeaderOptions(strategy);
                                    if (headerOptions != null) {
                                        HeaderBidding.Builder headerBidding = new HeaderBidding.Builder();
                                        headerBidding.channel_id(strategy.getChannel_id());
                                        headerBidding.options(headerOptions);
                                        headerBidding.p_id(strategy.getPlacement_id());
                                        headerBiddings.add(headerBidding.build());
                                    }
                                }
                            }
                        }
                    }

                    // Frequency-limited client bidders are reported with ERROR_AD_LOAD_FRE_FILTER
                    // and removed, so they get no price request and do not count toward
                    // completion.
                    if (StrategyManager.this.strategies != null && StrategyManager.this.strategies.size() > 0) {
                        Iterator iterator = StrategyManager.this.strategies.iterator();
                        while (iterator.hasNext()) {
                            ADStrategy strategy = (ADStrategy) iterator.next();
                            if (StrategyLoader.isFrequencyLimited(strategy)) {
                                AdEventReporter.report("error", "load", request, strategy, WindMillError.ERROR_AD_LOAD_FRE_FILTER.getErrorCode(), "", WindMillError.ERROR_AD_LOAD_FRE_FILTER.getMessage(), null);
                                iterator.remove();
                            }
                        }

                        // Message 1 starts the timed price round. With no bidders left, the
                        // request goes back at once with only server-side entries.
                        if (StrategyManager.this.strategies.size() > 0)
                            timeoutHandler.sendEmptyMessage(1);
                        else
                            sendStrategyRequest();
                    } else {
                        sendStrategyRequest();
                    }

                } else {
                    // A non-bidding response ends the cycle, so the next load() builds a new
                    // request.
                    strategyRequest = null;
                    // A positive loadTimeout is saved in preferences, keyed by placement id.
                    if (params.loadTimeout > 0) {
                        PrefsUtils.getPreferences(ClientMetadata.getInstance().getContext()).edit().putInt(request.getPlacementId(), params.loadTimeout).apply();
                    }

                    // The respond event records group id, success and load id, plus abFlag when
                    // enableAbTest is set.
                    AdEventReporter.report("respond_aggre_strategy", request, null, new AdEventReporter.EventCallback() {
                        @Override
                        public void onPointCreated(Object object) {
                            if (object instanceof PointEntityWind) {
                                PointEntityWind pointEntityWind = (PointEntityWind) object;
                                if (params.enableAbTest) {
                                    pointEntityWind.setAb_test(String.valueOf(params.abFlag));
                                }
                                pointEntityWind.setGroup_id(params.strategyId);
                                pointEntityWind.setIs_success("1");
                                pointEntityWind.setLoad_id(request.getLoadId());
                            }
                        }
                    });

                    dispatchStrategies(strategies);
                }
            }

            @Override
            public void onStrategyResult(List<ADStrategy> strategies, ADStrategy strategy, int errorCode, String msg) {
                WMLogUtil.e("StrategyRequest onErrorResponse:" + errorCode + " msg: " + msg);
                // Clearing the request here lets the next load() start over with a new object.
                strategyRequest = null;
                // The message is set on the ERROR_STRATEGY_REQUEST constant itself, and that same
                // object is passed to onStrategyError.
                final WindMillError error = WindMillError.ERROR_STRATEGY_REQUEST;
                error.setMessage("error_code:" + errorCode + " msg:" + msg);
                AdEventReporter.report("error", "load", request, strategy, errorCode, "", msg, new AdEventReporter.EventCallback() {
                    @Override
                    public void onPointCreated(Object object) {
                        if (object instanceof PointEntityWind) {
                            PointEntityWind pointEntityWind = (PointEntityWind) object;
                            pointEntityWind.setIs_success("0");
                            pointEntityWind.setIs_out_sdk("0");
                        }
                    }
                });
                // For each header-bidding entry in the list, client bidders get reportPrice with
                // an empty ecpm, and server-side bidders have their lose URL tracked when an
                // hbResponse is present.
                if (strategies != null && strategies.size() > 0) {

                    for (int i = 0; i < strategies.size(); i++) {
                        ADStrategy bidStrategy = strategies.get(i);
                        if (bidStrategy != null && bidStrategy.getHb() == 1) {
                            if (bidStrategy.getBid_type() == 1) {
                                if (callback != null) {
                                    callback.reportPrice(bidStrategy, "");
                                }
                            } else {
                                if (bidStrategy.getHbResponse() != null) {
                                    TrackingRequest.reportTracking(bidStrategy.getHbResponse().getLose_url(), "lose", bidStrategy, request);
                                }
                            }
                        }
                    }
                }

                if (callback != null)
                    callback.onStrategyError(error, request.getPlacementId());
            }
        };

        try {
            // These pre-checks call onStrategyResult with null lists, so no bid losses are
            // reported and only the error event and onStrategyError follow.
            if (Networking.getRequestQueue() == null) {
                strategyCallback.onStrategyResult(null, null, WindMillError.ERROR_NETWORK.getErrorCode(), "RequestQueue is null");
                return;
            }
            // Reachability is checked against the host of the strategy endpoint URL; a malformed
            // URL throws and lands in the catch below.
            if (!SigmobRequestUtil.isConnection(new URL(ConfigManager.getInstance().
                    getStrategyEndpoint()).getHost())) {
                strategyCallback.onStrategyResult(null, null, WindMillError.ERROR_NETWORK.getErrorCode(), "can't connection server");
                return;
            }

            createStrategyRequest(request, strategyCallback);
            Networking.getRequestQueue().add(strategyRequest);
        } catch (final Throwable e) {
            // Any exception while checking, building or queuing the request is turned into a
            // strategy request error.
            strategyCallback.onStrategyResult(null, null, WindMillError.ERROR_STRATEGY_REQUEST.getErrorCode(), e.getMessage());
        }
    }

    /**
     * Gives each strategy its list position as play index (for example, the third entry gets 2),
     * then notifies the callback and creates the loader. strategyConfig is always set by
     * onWaterfallReady before this runs.
     */
    private void dispatchStrategies(List<ADStrategy> strategies) {
        if (strategies != null && strategies.size() > 0) {
            for (int i = 0; i < strategies.size(); i++) {
                strategies.get(i).setPlayIndex(i);
            }

            if (callback != null)
                callback.onStrategiesReady(strategies, strategyConfig);

            // The configured play mode selects the loader implementation.
            switch (strategyConfig.loadModel) {
                // Modes 0 and 1 pass concurrentCount, while mode 2 takes only the list.
                case 0:
                    strategyLoader = new ConcurrentStrategyLoader(callback, strategies, strategyConfig.concurrentCount);
                    break;
                case 1:
                    strategyLoader = new GroupedStrategyLoader(callback, strategies, strategyConfig.concurrentCount);
                    break;
                case 2:
                    strategyLoader = new PriceGroupedStrategyLoader(callback, strategies);
                    break;
                // An unknown mode leaves strategyLoader as it was, so start() runs any earlier
                // loader or nothing.
                default:
                    break;
            }
            start();
        } else {
            // An empty or null final list is reported as ERROR_NULL_STRATEGY; adRequest was set by
            // load() before the request was queued.
            if (callback != null)
                callback.onStrategyError(WindMillError.ERROR_NULL_STRATEGY, adRequest.getPlacementId());
        }
    }

    /**
     * Re-queues the same request with the header-bidding entries gathered so far. After a final or
     * failed response strategyRequest is null, and this does nothing.
     */
    private void sendStrategyRequest() {
        if (strategyRequest != null) {
            strategyRequest.setHeaderBiddings(headerBiddings);
            Networking.getRequestQueue().add(strategyRequest);
        }
    }

    /**
     * Reports a bid_c2c event with hb_response "0" and, when an error is given, its code and
     * message as options.
     */
    private void reportBidFailure(final ADStrategy strategy, final WMAdapterError error) {
        if (adRequest != null) {
            AdEventReporter.report("bid_c2c", adRequest, strategy, new AdEventReporter.EventCallback() {
                @Override
                public void onPointCreated(Object object) {

                    if (object instanceof PointEntityWind) {
                        PointEntityWind pointEntityWind = (PointEntityWind) object;
                        pointEntityWind.setLoad_id(adRequest.getLoadId());

                        pointEntityWind.setHb_response("0");
                        if (error != null) {
                            Map<String, String> options = new HashMap<>();
                            options.put("error_code", String.valueOf(error.getErrorCode()));
                            options.put("error_message", error.getMessage());
                            pointEntityWind.setOptions(options);
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards a strategy to the current loader's loadBackup; ignored until a loader exists.
     */
    public void handleStrategy(ADStrategy strategy) {
        if (strategyLoader != null) {
            strategyLoader.loadBackup(strategy);
        }
    }

    /**
     * Resets only the loader; the price round and handler messages are left as they are.
     */
    public void stop() {
        if (strategyLoader != null) {
            strategyLoader.reset();
        }
    }

    /**
     * Implemented by the owner of this manager. A bidder that never answers through the
     * PriceCallback passed to requestPrice is settled only by the timeout.
     */
    public interface StrategyCallback {
        void onStrategiesReady(List<ADStrategy> strategies, StrategyParams params);

        void reportPrice(ADStrategy strategy, String ecpm);

        void requestPrice(ADStrategy strategy, PriceCallback callback);

        void onFrequencyLimited(ADStrategy strategy);

        void onFrequencyPassed(ADStrategy strategy);

        /**
         * Returning null leaves the strategy out of the header-bidding entries.
         */
        Map<String, String> buildHeaderOptions(ADStrategy strategy);

        void onStrategyError(WindMillError error, String placementId);
    }

    /**
     * Answers for one price round. Calls made after the timeout, or for strategies outside the
     * round, are dropped.
     */
    public interface PriceCallback {

        void onPriceTimeout(WMAdapterError error);

        void onPriceFailure(ADStrategy strategy, WMAdapterError error);

        void onPriceSuccess(ADStrategy strategy, String price);
    }

}
