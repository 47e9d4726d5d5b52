/*
 * Loads native ads for one placement by working through a list of ad strategies supplied by a
 * StrategyManager, creating an adapter for each strategy and collecting the adapters' success and
 * failure callbacks. A main-looper Handler carries two kinds of timer: one whole-load timeout per
 * startLoad, and one channel timeout per strategy that is fed back as an adapter failure when it
 * expires. While the StrategyManager has a price request outstanding, pendingCallback is set and
 * adapter callbacks go to it instead of the normal load flow. The first strategy to return a
 * non-empty ad list while loading moves adStatus to ready and is sent to the listener. When every
 * strategy has recorded an error, the load ends with no fill. Most steps are also reported as
 * event points tagged with the current load id.
 */
package com.velrilio.sdk.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.czhj.sdk.common.ClientMetadata;
import com.czhj.sdk.common.json.JSONSerializer;
import com.czhj.sdk.common.models.AdStatus;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdNativeConnector;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.strategy.ConfigManager;
import com.velrilio.sdk.strategy.StrategyManager;
import com.velrilio.sdk.strategy.StrategyParams;
import com.velrilio.sdk.custom.WMAdBaseAdapter;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.point.PointEntityWMError;
import com.velrilio.sdk.point.PointEntityWind;
import com.velrilio.sdk.adapter.AdapterClassResolver;
import com.velrilio.sdk.adapter.AdapterPool;
import com.velrilio.sdk.adapter.AdEventReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NativeAdLoader extends AdLoaderBase implements WMAdNativeConnector {

    /**
     * Copied from the request at construction; every listener callback reports this id.
     */
    private final String placementId;

    /**
     * Receives the final outcome of a load; every call to it runs on the main looper, either
     * inside handleMessage or through handler.post. destroy sets it to null.
     */
    private LoadListener listener;
    /**
     * The request given at construction; adapter loads, bid tokens and event points all use this
     * object, and each new load overwrites its load id.
     */
    private WindMillAdRequest request;
    private Context context;
    /**
     * Message codes for the whole-load timeout and the per-strategy channel timeout. They are
     * final with constant initializers, so they are compile-time constants and can serve as switch
     * case labels.
     */
    private final int loadTimeoutMsg = 1000;
    private final int channelTimeoutMsg = 2000;
    /**
     * Main-looper handler that runs both timers and posts every listener notification, so all of
     * them execute on the main thread in the order they were queued.
     */
    private Handler handler;
    /**
     * Ads returned per strategy, keyed by strategy ID. Entries are added on each successful
     * adapter load, even after the loader is already ready, and are cleared by startLoad and
     * resetLoadState.
     */
    private Map<String, List<WMNativeAdData>> nativeAdsByStrategy;
    /**
     * Failures of the current load, keyed by strategy name and placement id joined by a dash. Its
     * size is compared with the strategy count to detect that all strategies failed, so a repeated
     * failure of the same strategy overwrites its entry rather than adding one.
     */
    private Map<String, WMAdapterError> errorsByStrategy;
    /**
     * Id of the current load, shared by the request, the strategies and the event points. It stays
     * empty until the first new-strategy load assigns a random UUID, and a load that reuses the
     * last strategies keeps it unchanged.
     */
    private String loadId = "";
    /**
     * Channel timeout in milliseconds, used when a strategy's channel_timeout is 0: 15 * 1000 =
     * 15000 ms.
     */
    private long defaultChannelTimeout = 15 * 1000;
    /**
     * Created on the first new-strategy load and then kept, so loadFromLastStrategy can restart
     * it. It is stopped on the first success or when the whole load times out.
     */
    private StrategyManager strategyManager;
    /**
     * Non-null while the StrategyManager waits for a bid price; during that time adapter success
     * and failure callbacks go to it instead of advancing the load. Only onStrategiesReady and
     * onStrategyError clear it.
     */
    private StrategyManager.PriceCallback pendingCallback;

    
    /**
     * Only stores its arguments, creates empty collections and builds the main-looper handler; no
     * load starts until loadAd or startLoad is called.
     */
    public NativeAdLoader(Context context, WindMillAdRequest request, LoadListener listener) {
        this.context = context;
        this.listener = listener;
        strategies = new ArrayList<ADStrategy>();
        nativeAdsByStrategy = new HashMap<String, List<WMNativeAdData>>();
        errorsByStrategy = new HashMap<String, WMAdapterError>();

        this.request = request;
        placementId = request.getPlacementId();

        // 加载超时
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case loadTimeoutMsg:
                        // Acts only while the load is still running. A success or an all-failed
                        // result has already moved adStatus away from loading, so a stale timer
                        // then does nothing.
                        if (adStatus == AdStatus.AdStatusLoading) {
                            WMLogUtil.e("loadAd Timeout load id " + loadId);
                            // Before giving up, the timeout tries one more strategy chosen by
                            // findLoadableStrategy. The load fails with a timeout only if there is
                            // no such strategy or loadStrategy returns false for it.
                            ADStrategy nextStrategy  = findLoadableStrategy();
                            if(null == nextStrategy || !loadStrategy(nextStrategy)){
                                reportErrorPoint(null, "ready", WindMillError.ERROR_LOAD_AD_TIME_OUT.getErrorCode(), "", WindMillError.ERROR_LOAD_AD_TIME_OUT.getMessage());
                                // Resets the status and stored ads, then stops the strategy
                                // manager so that no further strategies start for this load.
                                resetLoadState();
                                if (null != strategyManager){
                                    strategyManager.stop();
                                }

                                reportLoadTimeout(NativeAdLoader.this.request, strategies, loadId);

                                // Called directly rather than posted, because handleMessage
                                // already runs on the main looper.
                                if (NativeAdLoader.this.listener != null) {
                                    NativeAdLoader.this.listener.onVideoAdLoadFail(WindMillError.ERROR_LOAD_AD_TIME_OUT, placementId);
                                }
                            }
                        }
                        break;
                    case channelTimeoutMsg:
                        try {
                            Object obj = msg.obj;
                            // The message object is the strategy whose channel load ran out of
                            // time; startChannelLoad attached it.
                            if (obj instanceof ADStrategy) {
                                ADStrategy strategy = (ADStrategy) obj;
                                // 超时
                                WMAdapterError error = new WMAdapterError(WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(), WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                                // A channel timeout is handled like any other adapter failure, so
                                // it counts toward the all-failed check in adapterDidFailToLoadAd.
                                adapterDidFailToLoadAd(null, strategy, error);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Ends a load with an error. It first cancels the whole-load timer so that timer cannot report
     * a second failure, then posts the listener call to the main looper.
     */
    private void postLoadFailure(final WindMillError error) {
        handler.removeMessages(loadTimeoutMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdLoadFail(error, placementId);
                }
            }
        });
    }

    /**
     * Arms this strategy's channel timer and then starts the adapter's load. Any older timer for
     * the same strategy is removed first, matched by the strategy object, so reloading a strategy
     * never leaves two timers. Example: channel_timeout 3 gives a delay of 3 * 1000 = 3000 ms, and
     * channel_timeout 0 falls back to 15000 ms.
     */
    private void startChannelLoad(final ADStrategy strategy, final WMAdBaseAdapter adapter) {
        handler.removeMessages(channelTimeoutMsg, strategy);
        Message channelTimeoutMessage = Message.obtain(handler, channelTimeoutMsg, strategy);
        if (strategy.getChannel_timeout() != 0) {
            handler.sendMessageDelayed(channelTimeoutMessage, strategy.getChannel_timeout() * 1000);
        } else {
            handler.sendMessageDelayed(channelTimeoutMessage, defaultChannelTimeout);
        }

        // Adds the adapter to the shared pool; destroy removes it again.
        AdapterPool.getInstance().add(adapter);

        // The adapter load is posted rather than called inline, so it starts on the main looper
        // after the timer is armed. The Activity is passed only when the context is one, and null
        // otherwise. The last argument is false here, while loadBiddingPrice passes true.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context != null && context instanceof Activity) {
                    adapter.loadInnerAd((Activity) context, null, request, strategy, false);
                } else {
                    adapter.loadInnerAd(null, null, request, strategy, false);
                }
            }
        });

    }

    /**
     * Reports an error event point. Without a strategy, as on the whole-load timeout, the point
     * takes the loader's loadId instead of the strategy's load id.
     */
    private void reportErrorPoint(final ADStrategy strategy, final String adEventType, final int errorCode, final String externalErrorCode, final String errorMessage) {
        AdEventReporter.report("error", adEventType, request, strategy, errorCode, externalErrorCode, errorMessage, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object entity) {
                if (entity instanceof PointEntityWind) {
                    PointEntityWind eventEntity = (PointEntityWind) entity;
                    eventEntity.setLoad_id(strategy != null ? strategy.getSig_load_id() : loadId);
                }
            }
        });
    }

    /**
     * Posts the failure for a request that loadAd filtered out. Unlike postLoadFailure it leaves
     * the whole-load timer alone, since startLoad never ran for that request.
     */
    private void notifyLoadFailure(final WindMillError error) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoAdLoadFail(error, placementId);
                    }
                }
            });
        }
    }

    /**
     * Reports the load event for a strategy, tagged with the current load id. It adds the load
     * model and concurrent count when strategy params exist, plus two privacy flags: is_minor is
     * "0" for an adult user and "1" otherwise, and is_unpersonalized is "0" when personalized ads
     * are on and "1" otherwise.
     */
    private void reportLoadPoint(final ADStrategy strategy) {
        AdEventReporter.report("load", request, strategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object entity) {
                if (entity instanceof PointEntityWind) {
                    PointEntityWind eventEntity = (PointEntityWind) entity;
                    eventEntity.setLoad_id(loadId);
                    eventEntity.setIs_out_sdk("1");
                    if (strategyParams != null) {
                        eventEntity.setLoad_model(String.valueOf(strategyParams.loadModel));
                        eventEntity.setConcurrent_count(String.valueOf(strategyParams.concurrentCount));
                    }
                    HashMap<String, String> options = new HashMap<>();
                    options.put("is_minor", PrivacyConfig.getInstance().isAdult() ? "0" : "1");
                    options.put("is_unpersonalized", PrivacyConfig.getInstance().isPersonalizedAdvertisingOn() ? "0" : "1");
                    eventEntity.setOptions(options);
                }
            }
        });
    }

    /**
     * Starts a load with a fresh strategy list. A new UUID is set as the load id on the request
     * before onLoadRequest runs, and then the strategy manager is asked to load. Its callback
     * object is built only once, so later loads reuse the same manager.
     */
    private void loadWithNewStrategy() {
        loadId = UUID.randomUUID().toString();
        request.setLoadId(loadId);
        onLoadRequest(request);
        if (strategyManager == null) {
            strategyManager = new StrategyManager(new StrategyManager.StrategyCallback() {
                @Override
                public void onStrategiesReady(List<ADStrategy> strategies, StrategyParams params) {

                    // Receiving strategies ends any outstanding price request, so adapter
                    // callbacks return to the normal load flow.
                    if (pendingCallback != null) {
                        pendingCallback = null;
                    }

                    // Replaces the loader's strategy list; the all-failed check, getReadyNativeAds
                    // and getAdInfoList all read this list.
                    NativeAdLoader.this.strategies = strategies;
                    strategyParams = params;
                }

                // The manager has cleared this strategy to load now, so its adapter is started
                // through loadStrategy.
                @Override
                public void onFrequencyPassed(ADStrategy adStrategy) {
                    WMLogUtil.i(WMLogUtil.TAG, "---------adapterLoadPassFilter-------" + adStrategy.getName());
                    loadStrategy(adStrategy);
                }

                // A frequency-limited strategy is recorded as failed, so it still counts toward
                // the all-failed total.
                @Override
                public void onFrequencyLimited(ADStrategy adStrategy) {
                    adapterDidFailToLoadAd(null, adStrategy, new WMAdapterError(WindMillError.ERROR_AD_LOAD_FRE_FILTER.getErrorCode(), WindMillError.ERROR_AD_LOAD_FRE_FILTER.getMessage()));
                }

                // The strategy request itself failed. The load resets, and the listener receives
                // the manager's error with the whole-load timer cancelled.
                @Override
                public void onStrategyError(WindMillError error, String placementId) {
                    if (pendingCallback != null) {
                        pendingCallback = null;
                    }

                    resetLoadState();
                    postLoadFailure(error);
                }

                // The manager asks for a price. Its callback is kept in pendingCallback until the
                // adapter answers, and loadBiddingPrice starts the adapter.
                @Override
                public void requestPrice(ADStrategy adStrategy, StrategyManager.PriceCallback callback) {
                    NativeAdLoader.this.pendingCallback = callback;
                    loadBiddingPrice(adStrategy);
                }

                @Override
                public void reportPrice(ADStrategy strategy, String price) {

                    notifyBiddingResult(strategy, price);
                }

                // The header options for the manager's request come from the adapter's bid token
                // map, which is null when no adapter can be created.
                @Override
                public Map<String, String> buildHeaderOptions(ADStrategy strategy) {
                    return loadBidToken(strategy);
                }
            });
        }

        strategyManager.load(request, 5);
    }

    /**
     * Builds the no-fill message. Each recorded failure becomes a one-entry map from its
     * name-placement key to the error's text, and the list of maps is serialized with
     * JSONSerializer. Example: two failed strategies give a list of two single-key maps.
     */
    private String buildFailureMessage() {
        ArrayList<Map<String, String>> errorList = new ArrayList<>();
        for (String key : errorsByStrategy.keySet()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(key, errorsByStrategy.get(key).toString());
            errorList.add(map);
        }
        return JSONSerializer.Serialize(errorList);
    }

    /**
     * Asks a freshly created adapter for the strategy's bid token map. The load id is set on the
     * request and the strategy first, so the adapter sees the current one. Returns null when the
     * adapter class name is empty, when no adapter is created, or when anything throws.
     */
    public Map<String, String> loadBidToken(ADStrategy adStrategy) {
        try {
            WMLogUtil.i("adapterLoadBidToken: " + adStrategy.getName());
            String adapterName = AdapterClassResolver.getAdapterClassName(adStrategy);
            if (TextUtils.isEmpty(adapterName)) {
                return null;
            }

            WMAdBaseAdapter adBaseAdapter = createAdapter(request, adStrategy, adapterName, this);
            if (null == adBaseAdapter) return null;

            request.setLoadId(loadId);
            adStrategy.setSig_load_id(loadId);

            Map<String, String> tokenMap;
            if (context != null && context instanceof Activity) {
                tokenMap = adBaseAdapter.loadBidding((Activity) context, request, adStrategy);
            } else {
                tokenMap = adBaseAdapter.loadBidding(null, request, adStrategy);
            }
            return tokenMap;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Entry point for callers: filterRequest decides whether the request may go ahead. Only
     * WindFilterKeepGoing starts a load, and that load always uses new strategies. Every other
     * listed result maps to one error, which is posted to the listener without touching the load
     * state.
     */
    public void loadAd(WindMillAdRequest adRequest) {
        FilterResult result = filterRequest(adRequest);
        WindMillError error = null;
        switch (result) {
            case WindFilterKeepGoing:
                WMLogUtil.i("WindFilterKeepGoing");
                startLoad(adRequest, false);
                break;
            case WindFilterInit:
                WMLogUtil.e("WindFilterInit");
                error = WindMillError.ERROR_NOT_INIT;
                break;
            case WindFilterParameter:
                WMLogUtil.e("WindFilterParameter");
                error = WindMillError.ERROR_PLACEMENT_ID_IS_EMPTY;
                break;
            case WindFilterAdCount:
                WMLogUtil.e("WindFilterAdCount");
                error = WindMillError.ERROR_AD_COUNT_IS_EMPTY;
                break;
            case WindFilterGdpr:
                WMLogUtil.e("WindFilterGdpr");
                error = WindMillError.ERROR_GDPR_DENIED;
                break;
            case WindFilterLoadingBreak:
                WMLogUtil.e("WindFilterLoadingBreak");
                error = WindMillError.ERROR_AD_LOAD_FAIL_LOADING;
                break;
            case WindFilterLoadInterval:
                WMLogUtil.e("WindFilterLoadInterval");
                error = WindMillError.ERROR_AD_LOAD_FAIL_INTERVAL;
                break;
        }

        if (error != null) {
            notifyLoadFailure(error);
        }
    }

    /**
     * Begins a load. The status becomes loading, the whole-load timer is armed with the
     * per-placement timeout from ConfigManager, and the previous load's errors and ads are cleared
     * so the all-failed count starts at zero. With useLastStrategy the existing list and load id
     * are kept and the manager is restarted. Otherwise the list is cleared and a new load id is
     * made.
     */
    public void startLoad(WindMillAdRequest adRequest, boolean useLastStrategy) {
        adStatus = AdStatus.AdStatusLoading;
        ClientMetadata.setUserId(adRequest.getUserId());
        long loadTimeoutMillis = ConfigManager.getInstance().getLoadTimeoutMillis(adRequest.getPlacementId());
        handler.sendMessageDelayed(Message.obtain(handler, loadTimeoutMsg), loadTimeoutMillis);
        errorsByStrategy.clear();
        nativeAdsByStrategy.clear();


        if (!useLastStrategy) {
            WMLogUtil.i(WMLogUtil.TAG, "load ad not use lastStrategy loadId " + loadId);
            strategies.clear();
            loadWithNewStrategy();
        } else {
            WMLogUtil.i(WMLogUtil.TAG, "load ad use lastStrategy loadId " + loadId);
            loadFromLastStrategy();
        }
    }

    /**
     * Passes the price outcome to a newly created adapter for the strategy. Nothing happens when
     * there is no adapter class name or no adapter, and exceptions are only printed.
     */
    @Override
    public void notifyBiddingResult(ADStrategy adStrategy, String price) {
        try {
            WMLogUtil.i("notifyBiddingResult: " + adStrategy.getName());
            String adapterName = AdapterClassResolver.getAdapterClassName(adStrategy);
            if (TextUtils.isEmpty(adapterName)) {
                return;
            }

            WMAdBaseAdapter adBaseAdapter = createAdapter(request, adStrategy, adapterName, this);
            if (adBaseAdapter != null) {
                adBaseAdapter.notifyBiddingResult(false, adStrategy, price);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a click twice: once as an adapter event and once as a click point carrying the
     * strategy's load id and the offer id.
     */
    @Override
    public void adapterDidAdClick(final WMAdBaseAdapter adapter, final ADStrategy strategy, final String offerId) {
        reportAdapterEvent("click", request, adapter, strategy, null);
        AdEventReporter.report("click", request, strategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object entity) {
                if (entity instanceof PointEntityWind) {
                    PointEntityWind eventEntity = (PointEntityWind) entity;
                    eventEntity.setLoad_id(strategy.getSig_load_id());
                    eventEntity.setOffer_id(offerId);
                }
            }
        });
    }

    /**
     * Central failure path for adapter errors, channel timeouts, frequency limits and
     * adapter-creation errors. The strategy must be non-null, because its name is read first. An
     * error point is always reported. During a price request the failure goes to pendingCallback
     * and nothing else changes.
     */
    @Override
    public void adapterDidFailToLoadAd(WMAdBaseAdapter adapter, final ADStrategy strategy, final WMAdapterError error) {
        WMLogUtil.e("adapterDidFailToLoadAd() called with: strategy = [" + strategy.getName() + "], error = [" + error + "]");
        reportErrorPoint(strategy, "ready", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());

        if (pendingCallback != null){
            pendingCallback.onPriceFailure(strategy, error);
            return;
        }

        reportAdapterEvent("request_result", request, adapter, strategy, error);
        // Cancels only this strategy's channel timer, then records the error and lets the manager
        // handle the strategy.
        handler.removeMessages(channelTimeoutMsg, strategy);
        errorsByStrategy.put(strategy.getName() + "-" + strategy.getPlacement_id(), error);
        if(null != strategyManager) {
            strategyManager.handleStrategy(strategy);
        }

        // 全部加载失败
        if (errorsByStrategy.keySet().size() == strategies.size() && adStatus == AdStatus.AdStatusLoading) {
            // Reached when the number of distinct error keys equals the strategy count while still
            // loading. Example: with three strategies, two adapter errors and one channel timeout
            // give three keys, and the load ends with no fill.
            resetLoadState();
            // Both timers are cleared so that no late timeout fires after the failure has been
            // reported.
            handler.removeMessages(channelTimeoutMsg);
            handler.removeMessages(loadTimeoutMsg);

            WindMillError resultError = WindMillError.ERROR_AD_NO_FILL;
            // The no-fill error's message becomes the JSON list of all recorded failures; the map
            // is cleared only after the message is built.
            resultError.setMessage(this.buildFailureMessage());

            errorsByStrategy.clear();

            reportNoFill(strategy, loadId, request, resultError.getErrorCode());
            postLoadFailure(resultError);
        }
    }

    /**
     * Reports a playback failure as a play error point. Any exception while reporting is caught
     * and printed, so it does not reach the adapter.
     */
    @Override
    public void adapterDidFailToPlayingAd(WMAdBaseAdapter adapter, ADStrategy strategy, WMAdapterError error) {
        try {
            WMLogUtil.d(WMLogUtil.TAG, "adapterDidFailToPlayingAd() called with: strategy = [" + strategy.getName() + "] " + error.toString());
            WindMillError resultError = WindMillError.ERROR_AD_PLAY;
            HashMap<String, WMAdapterError> map = new HashMap<String, WMAdapterError>();
            map.put(strategy.getName(), error);
            resultError.setMessage(JSONSerializer.Serialize(map));
            reportErrorPoint(strategy, "play", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A bid price has arrived. It is passed on only while a price request is outstanding;
     * otherwise it is just logged.
     */
    @Override
    public void adapterDidLoadBiddingPriceSuccess(WMAdBaseAdapter adapter, ADStrategy adStrategy, String price) {
        WMLogUtil.i("adapterDidLoadBiddingPriceSuccess() called with: strategy = [" + adStrategy.getName() + "], price = [" + price + "]");
        if (pendingCallback != null){
            pendingCallback.onPriceSuccess(adStrategy, price);
        }
    }

    /**
     * Handles an adapter's ads. During a price request only the request_result event is reported.
     * Otherwise a non-empty list is stored under the strategy ID and, for the first success while
     * loading, sent to the listener. A null or empty list is turned into a load failure.
     */
    @Override
    public void adapterDidLoadNativeAdSuccessAd(WMAdBaseAdapter adapter, final ADStrategy strategy, final List nativeAdDataList) {
        WMLogUtil.i("adapterDidLoadNativeAdSuccessAd() called with: strategy = [" + strategy.getName() + "] " + pendingCallback);
        reportAdapterEvent("request_result", request, adapter, strategy, null);

        if (pendingCallback != null) return;

        handler.removeMessages(channelTimeoutMsg, strategy);
        if (nativeAdDataList != null && nativeAdDataList.size() > 0) {

            AdEventReporter.report("ready", request, strategy, new AdEventReporter.EventCallback() {
                @Override
                public void onPointCreated(Object entity) {
                    if (entity instanceof PointEntityWind) {
                        PointEntityWind eventEntity = (PointEntityWind) entity;
                        eventEntity.setLoad_id(strategy.getSig_load_id());
                        eventEntity.setAd_cnt(String.valueOf(nativeAdDataList.size()));
                        if (strategyParams != null) {
                            eventEntity.setLoad_model(String.valueOf(strategyParams.loadModel));
                            eventEntity.setConcurrent_count(String.valueOf(strategyParams.concurrentCount));
                        }
                    }
                }
            });
            // Load success and the ready time are recorded before the status check, so they also
            // happen for successes that arrive after the loader is already ready.
            reportLoadSuccess(request, strategies, strategy, loadId);

            if (adapter != null) {
                strategy.setReady(adapter.getAdapterReadyTime());
            }

            // Stopping the manager prevents further strategies from starting once one strategy has
            // ads.
            if (null != strategyManager) {
                strategyManager.stop();
            }

            // The ads are stored even when the status check below returns early, so ads from later
            // strategies remain reachable through getReadyNativeAds and getAdInfoList.
            if(nativeAdsByStrategy != null){
                nativeAdsByStrategy.put(strategy.getADStrategyID(), nativeAdDataList);
            }

            // Only the first success while loading notifies the listener. Later successes, or ones
            // arriving after a reset or timeout, stop here.
            if (adStatus == AdStatus.AdStatusReady) {
                WMLogUtil.d("has send notify nativeAd load success, don't do again");
                return;
            } else if (adStatus != AdStatus.AdStatusLoading) {
                WMLogUtil.d("not do nativeAd load ad");
                return;
            }
            adStatus = AdStatus.AdStatusReady;

            // The whole-load timer is cancelled before the success is posted, so it cannot report
            // a timeout afterwards.
            handler.removeMessages(loadTimeoutMsg);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoAdLoadSuccess(nativeAdDataList, placementId);
                    }
                }
            });
        } else {
            // An empty result counts as a failed strategy and so takes part in the all-failed
            // count.
            adapterDidFailToLoadAd(adapter, strategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), "adapterDidLoadNativeAdSuccessAd but nativeADDataList size is null"));

        }
    }

    /**
     * Reports that the landing page was shown, with the strategy's load id and the offer id.
     */
    @Override
    public void adapterDidShowLangPageAd(WMAdBaseAdapter adapter, final ADStrategy strategy, final String offerId) {
        WMLogUtil.i(WMLogUtil.TAG, "adapterDidShowLangPageAd() called with: strategy = [" + strategy.getName() + "]");
        AdEventReporter.report("landing_page_show", request, strategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object entity) {
                if (entity instanceof PointEntityWind) {
                    PointEntityWind eventEntity = (PointEntityWind) entity;
                    eventEntity.setLoad_id(strategy.getSig_load_id());
                    eventEntity.setOffer_id(offerId);
                }
            }
        });
    }

    /**
     * Reports an impression as an adapter event and as a start point. The point carries the
     * strategy's eCPM, its play index as sub_category, the offer id and the load model and
     * concurrent count.
     */
    @Override
    public void adapterDidStartPlayingAd(WMAdBaseAdapter adapter, final ADStrategy strategy, final String offerId) {
        reportAdapterEvent("impression", request, adapter, strategy, null);
        AdEventReporter.report("start", request, strategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object entity) {
                if (entity instanceof PointEntityWind) {
                    PointEntityWind eventEntity = (PointEntityWind) entity;
                    eventEntity.setLoad_id(strategy.getSig_load_id());
                    eventEntity.setEcpm(String.valueOf(strategy.getEcpm()));
                    eventEntity.setSub_category(String.valueOf(strategy.getPlayIndex()));
                    eventEntity.setOffer_id(offerId);
                    if (strategyParams != null) {
                        eventEntity.setLoad_model(String.valueOf(strategyParams.loadModel));
                        eventEntity.setConcurrent_count(String.valueOf(strategyParams.concurrentCount));
                    }
                }
            }
        });
    }

    /**
     * Reruns the strategies of the last load through the existing manager. Without a manager there
     * is nothing to reuse, so an error point is committed and the load fails with
     * ERROR_AD_REQUEST.
     */
    protected void loadFromLastStrategy() {
        if (null != strategyManager) {
            strategyManager.start();
        } else {
            PointEntityWMError error = PointEntityWMError.WindError("error", "load", WindMillError.ERROR_AD_REQUEST.getErrorCode(), "useLastStrategy and mStrategyManager is null");
            error.setAdtype(String.valueOf(5));
            error.commit();

            WindMillError windError = WindMillError.ERROR_AD_REQUEST;
            windError.setMessage("useLastStrategy and mStrategyManager is null");
            postLoadFailure(windError);
        }
    }

    /**
     * Starts an adapter load for a price request. Every path that cannot start the load reports
     * onPriceFailure to the pending callback: no adapter class name, no adapter, or an exception.
     * No channel timer is armed for a price request.
     */
    public void loadBiddingPrice(final ADStrategy adStrategy) {
        try {
            WMLogUtil.i("adapterLoadBiddingPrice: " + adStrategy.getName());

            String adapterName = AdapterClassResolver.getAdapterClassName(adStrategy);
            if (TextUtils.isEmpty(adapterName)) {
                if (pendingCallback != null){
                    pendingCallback.onPriceFailure(adStrategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                }
                return;
            }

            final WMAdBaseAdapter adapter = createAdapter(request, adStrategy, adapterName, this);
            if (null != adapter) {
                reportLoadPoint(adStrategy);
                request.setLoadId(loadId);
                adStrategy.setSig_load_id(loadId);
                AdapterPool.getInstance().add(adapter);

                // Posted to the main looper like a normal channel load, but with the last argument
                // set to true.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null && context instanceof Activity) {
                            adapter.loadInnerAd((Activity) context, null, request, adStrategy, true);
                        } else {
                            adapter.loadInnerAd(null, null, request, adStrategy, true);
                        }
                    }
                });
            } else {
                if (pendingCallback != null){
                    pendingCallback.onPriceFailure(adStrategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                }
            }

        } catch (Throwable e) {
            if (pendingCallback != null){
                pendingCallback.onPriceFailure(adStrategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
            }
        }
    }

    /**
     * Returns the loader to idle: the status becomes none, the stored ads are dropped and every
     * strategy's ready state is reset. Recorded errors are kept here; startLoad and the all-failed
     * path clear them.
     */
    protected void resetLoadState() {
        adStatus = AdStatus.AdStatusNone;
        nativeAdsByStrategy.clear();
        for (ADStrategy strategy: strategies){
            strategy.resetReady();
        }
    }

    /**
     * Starts loading one strategy. Returns true when an adapter load was started or a cached
     * result was delivered. Every false return has already reported the failure through
     * adapterDidFailToLoadAd, so the caller only uses the result to decide whether to give up.
     */
    public boolean loadStrategy(ADStrategy adStrategy) {
        try {
            // The strategy is marked loaded before anything can fail, so failed strategies are
            // marked as well.
            adStrategy.setLoaded(true);
            String adapterName = AdapterClassResolver.getAdapterClassName(adStrategy);
            if (TextUtils.isEmpty(adapterName)) {
                this.adapterDidFailToLoadAd(null, adStrategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return false;
            }

            final WMAdBaseAdapter adapter = createAdapter(request, adStrategy, adapterName, this);
            if (null != adapter) {
                // checkAdapter can reject the adapter for this strategy, and that rejection is
                // recorded as a failure like any other.
                WMAdapterError error = checkAdapter(adapter, adStrategy);
                if (null != error) {
                    this.adapterDidFailToLoadAd(adapter, adStrategy, error);
                    return false;
                }
                request.setLoadId(loadId);
                adStrategy.setSig_load_id(loadId);
                reportLoadPoint(adStrategy);
                reportAdapterLoad(request, adapter, adStrategy, loadId);
                reportAdapterEvent("request", request, adapter, adStrategy, null);

                // When hb and bid_type are both 1 and the adapter has already loaded, its ads are
                // reused. The adapter receives the current strategy and its ad list is delivered
                // at once, without starting a new load or a channel timer.
                if (adStrategy.getHb() == 1 && adStrategy.getBid_type() == 1 && adapter.isLoadSuccess()) {
                    WMLogUtil.i("Load复用已经Load成功的的adapter:" + adStrategy.getName() + ":" + adStrategy.getPlacement_id());
                    adapter.updateAdStrategy(adStrategy);
                    adapterDidLoadNativeAdSuccessAd(adapter, adStrategy, adapter.getNativeAdDataList());
                    return true;

                } else {
                    startChannelLoad(adStrategy, adapter);
                    return true;
                }
            } else {
                // A null adapter is recorded as not found and then falls through to return false.
                this.adapterDidFailToLoadAd(null, adStrategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }
        } catch (Throwable e) {
            // Any exception becomes an ERROR_AD_REQUEST failure carrying the exception's message.
            this.adapterDidFailToLoadAd(null, adStrategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
        }
        return false;
    }


    /**
     * Returns the stored ads of the first strategy in list order that has any, or null when none
     * are stored. Because ads are stored even after the first success, this can be a different
     * list from the one given to onVideoAdLoadSuccess.
     */
    public List<WMNativeAdData> getReadyNativeAds() {

        if (null != strategies) {
            for (int i = 0; i < strategies.size(); i++) {
                ADStrategy adStrategy = strategies.get(i);
                if (nativeAdsByStrategy != null && nativeAdsByStrategy.containsKey(adStrategy.getADStrategyID())) {
                    return nativeAdsByStrategy.get(adStrategy.getADStrategyID());
                }
            }
        }

        return null;
    }

    /**
     * Cancels every timer and every pending posted call, including listener notifications that
     * have not yet run. It then removes each strategy's adapter from the pool and destroys it,
     * drops the listener and calls releaseResources.
     */
    public void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (strategies != null) {
            for (ADStrategy strategy : strategies) {
                WMAdBaseAdapter adapter = findAdapter(strategy);

                if (adapter != null) {
                    WMLogUtil.i(WMLogUtil.TAG, "controller destroy adAdapter " + adapter.getClass().getSimpleName());
                    AdapterPool.getInstance().remove(adapter);
                    adapter.destroy();
                }
            }
        }

        listener = null;
        releaseResources();
    }

    /**
     * Builds one AdInfo, filled from the request, for each strategy whose ID matches a stored ad
     * list. Returns null when nothing is stored or an exception occurs, and an empty list when no
     * strategy matches. The order follows HashMap iteration, not the strategy list.
     */
    public List<AdInfo> getAdInfoList() {
        try {
            if (nativeAdsByStrategy != null && nativeAdsByStrategy.size() > 0) {
                List<AdInfo> adInfoList = new ArrayList();
                for (Map.Entry<String, List<WMNativeAdData>> entry : nativeAdsByStrategy.entrySet()) {
                    String key = entry.getKey();
                    if (strategies != null && strategies.size() > 0) {
                        for (int i = 0; i < strategies.size(); i++) {
                            ADStrategy adStrategy = strategies.get(i);
                            if (!TextUtils.isEmpty(adStrategy.getADStrategyID()) && adStrategy.getADStrategyID().equals(key)) {
                                AdInfo adInfo = new AdInfo(adStrategy);
                                adInfo.fillData(request);
                                adInfoList.add(adInfo);
                            }
                        }
                    }
                }
                return adInfoList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Outcome callbacks for a load; the loader invokes both of them only on the main looper.
     */
    public interface LoadListener {
        void onVideoAdLoadSuccess(List<WMNativeAdData> adData, String placementId);

        void onVideoAdLoadFail(WindMillError error, String placementId);
    }
}
