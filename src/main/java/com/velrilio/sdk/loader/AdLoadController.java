/*
 * Runs one ad load for a placement across several network strategies and reports the result to an
 * AdLoadListener on the main thread. loadAd starts an overall load timeout, clears the per-load
 * state and asks a StrategyManager to work through the strategies. The manager calls back here to
 * get bid tokens and prices, and it starts each strategy that passes the frequency check through
 * initAndLoad, which builds an adapter, starts a per-channel timeout and asks the adapter to load.
 * Adapters report back through the WMAdConnector methods. The first success moves adStatus from
 * loading to ready and passes the adapter's banner view to the listener; failures are collected,
 * and once their count equals the strategy count the result is a no-fill error. The load timeout,
 * the channel timeouts and the refresh timer are all messages on one main-looper Handler, so
 * removing a message cancels its timer, and a positive refresh interval makes a refresh message
 * run checkAndLoad again as a refresh request.
 */
package com.velrilio.sdk.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.czhj.sdk.common.ClientMetadata;
import com.czhj.sdk.common.json.JSONSerializer;
import com.czhj.sdk.common.models.AdStatus;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.adapter.AdEventReporter;
import com.velrilio.sdk.adapter.AdapterClassResolver;
import com.velrilio.sdk.adapter.AdapterPool;
import com.velrilio.sdk.base.WMAdConnector;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.WMAdBaseAdapter;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.models.FreEntity;
import com.velrilio.sdk.point.PointEntityWind;
import com.velrilio.sdk.strategy.ConfigManager;
import com.velrilio.sdk.strategy.FrequencyController;
import com.velrilio.sdk.strategy.StrategyManager;
import com.velrilio.sdk.strategy.StrategyManager.PriceCallback;
import com.velrilio.sdk.strategy.StrategyParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AdLoadController extends AdLoaderBase implements WMAdConnector {

    /**
     * Message codes for the shared handler. MSG_CHANNEL_TIMEOUT messages carry their ADStrategy as
     * obj, so one strategy's timer can be removed without touching the others.
     */
    private final int MSG_LOAD_TIMEOUT = 1000;
    private final int MSG_CHANNEL_TIMEOUT = 2000;
    private final int MSG_REFRESH = 3000;

    private AdLoadListener adListener;
    private RefreshCallback refreshCallback;

    /**
     * Fallback channel timeout in milliseconds, used when a strategy's channel timeout is 0. A
     * nonzero channel timeout is in seconds: 5 gives 5000 ms.
     */
    private long defaultChannelTimeout = 15 * 1000;
    private Activity activity;
    private WindMillAdRequest adRequest;

    /**
     * Replaced with a fresh UUID by each internalLoadAd and copied onto the request and onto each
     * started strategy as its sig_load_id, so every event reported for one attempt carries the
     * same id.
     */
    private String loadId = "";

    /**
     * Set when a refresh tick arrives while the host refuses to refresh. onVisibilityChanged reads
     * it to run the deferred refresh, and refreshAd clears it.
     */
    private boolean refreshPending = false;
    private String placementId;
    /**
     * Refresh period in milliseconds. Zero or less disables refresh, and it stays at -1 until
     * onStrategiesReady converts strategyParams.refreshInterval from seconds.
     */
    private long refreshInterval = -1;

    private Handler handler;

    private StrategyManager strategyManager;
    /**
     * Non-null while the StrategyManager is collecting prices. While it is set, adapter success
     * and failure callbacks go only to this callback and skip the normal load handling. Both
     * onStrategiesReady and onStrategyError clear it.
     */
    private PriceCallback biddingCallback;
    /**
     * Failures of the current attempt, keyed by strategy name plus "-" plus placement id. Its key
     * count is compared with the strategy count to detect that every strategy has failed.
     */
    private Map<String, WMAdapterError> failedResults = new HashMap<>();


    @Override
    public boolean isRefreshEnabled() {
        // Stays false until the strategy parameters have produced a positive interval, because
        // refreshInterval starts at -1.
        return refreshInterval > 0;
    }

    /**
     * Called by the host when a banner view's visibility changes, and adView must be non-null
     * because the log line reads its hash code. A view becoming visible with a refresh pending
     * runs the deferred refresh. Every change is then reported as ad_show or ad_hide, using the
     * ADStrategy that adapterDidLoadAdSuccessAd stored as the view's tag.
     */
    public void onVisibilityChanged(final boolean isVisible, final View adView) {
        WMLogUtil.d(isVisible + "--------------visibleChange------------" + adView.hashCode() + ":" + adView.getTag());
        if (isVisible && refreshPending) {
            refreshAd();
        }
        ADStrategy adStrategy = null;
        // If the tag is not an ADStrategy, the cast throws and is caught. The strategy stays null,
        // and the event is still reported, only without load id and ecpm.
        try {
            adStrategy = (ADStrategy) adView.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ADStrategy strategy = adStrategy;
        AdEventReporter.report(isVisible ? "ad_show" : "ad_hide", adRequest, adStrategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind entity = (PointEntityWind) point;
                    // The offer id is the view's hash code, so the show and hide events of the
                    // same view share one value.
                    entity.setOffer_id(String.valueOf(adView.hashCode()));
                    if (strategy != null) {
                        entity.setLoad_id(strategy.getSig_load_id());
                        entity.setEcpm(String.valueOf(strategy.getEcpm()));
                    }
                    if (strategyParams != null) {
                        entity.setLoad_model(String.valueOf(strategyParams.loadModel));
                        entity.setConcurrent_count(String.valueOf(strategyParams.concurrentCount));
                    }
                }
            }
        });
        //渠道6在可见时手动触发曝光
        if (adStrategy != null && adStrategy.getChannel_id() == 6 && isVisible) {
            // With a null adapter, only the strategy drives the impression path: it is reported, a
            // frequency entry is recorded and onAdShown is posted.
            adapterDidStartPlayingAd(null, adStrategy);
        }
    }

    /**
     * Host callbacks, always posted to the main handler. Outcomes of a refresh request go to
     * onAdAutoRefreshed and onAdAutoRefreshFail instead of the initial-load methods.
     */
    public interface AdLoadListener {
        void onAdLoadSuccess(View adView, String placementId);

        void onAdLoadError(WindMillError error, String placementId);

        void onAdShown(AdInfo adInfo);

        void onAdClicked(AdInfo adInfo);

        void onAdClosed(AdInfo adInfo);

        void onAdAutoRefreshed(AdInfo adInfo, View adView);

        void onAdAutoRefreshFail(WindMillError error, String placementId);
    }

    /**
     * checkVisibleStart is called once after each successful non-refresh load. isCanRefresh is
     * asked on each refresh tick, and false defers the refresh.
     */
    public interface RefreshCallback {
        void checkVisibleStart();

        boolean isCanRefresh();
    }

    /**
     * placementId is taken from the request here and again in each loadAd. The controller builds
     * its own handler.
     */
    public AdLoadController(Activity activity, WindMillAdRequest adRequest, AdLoadListener adListener, RefreshCallback refreshCallback) {
        this.strategies = new ArrayList<>();
        this.readyStrategies = new HashMap<>();
        this.activity = activity;
        this.adListener = adListener;
        this.refreshCallback = refreshCallback;
        this.adRequest = adRequest;
        this.placementId = adRequest.getPlacementId();

        // The handler is bound to the main looper, so timeouts, refresh ticks and every posted
        // listener callback run on the main thread, whatever thread called in.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOAD_TIMEOUT:
                        // The timeout only acts while the load is still running. After a success
                        // or an error the status has already left loading, so a late message does
                        // nothing.
                        if (adStatus == AdStatus.AdStatusLoading) {
                            WMLogUtil.e("loadAd Timeout load id " + loadId);
                            //检查是否还有可直接加载的策略
                            ADStrategy adStrategy = findLoadableStrategy();
                            // If a strategy can still be started and initAndLoad starts it, the
                            // load goes on, and only that strategy's channel timeout stays armed.
                            if (adStrategy == null || !initAndLoad(adStrategy)) {
                                //系统超时
                                reportLoadFailure(null, "ready", WindMillError.ERROR_LOAD_AD_TIME_OUT.getErrorCode(), "", WindMillError.ERROR_LOAD_AD_TIME_OUT.getMessage());

                                if (strategyManager != null) {
                                    // Stopping the manager keeps it from starting more strategies
                                    // after the attempt has failed.
                                    strategyManager.stop();
                                }
                                //广播竞败
                                reportLoadTimeout(AdLoadController.this.adRequest, strategies, loadId);
                                // Setting the status to none makes later adapter successes take
                                // the "not loading" branch of adapterDidLoadAdSuccessAd, where
                                // they are ignored.
                                resetLoadState();
                                notifyLoadError(WindMillError.ERROR_LOAD_AD_TIME_OUT);
                            }
                        }
                        break;
                    case MSG_CHANNEL_TIMEOUT:
                        //渠道超时
                        try {
                            // obj is the strategy attached in loadAdapter. The timeout becomes an
                            // ordinary adapter failure, so it counts toward the all-failed check
                            // like any other failure.
                            Object obj = msg.obj;
                            if (obj instanceof ADStrategy) {
                                ADStrategy adStrategy = (ADStrategy) obj;
                                WMAdapterError adapterError = new WMAdapterError(WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(), WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                                adapterDidFailToLoadAd(null, adStrategy, adapterError);
                            }
                        } catch (Throwable e) {
                            WMLogUtil.e("loadAd strategy name" + e.getMessage());
                        }
                        break;
                    case MSG_REFRESH:
                        WMLogUtil.d("------------mRefreshTask--------" + System.currentTimeMillis());
                        //刷新
                        if (AdLoadController.this.refreshCallback != null && AdLoadController.this.refreshCallback.isCanRefresh()) {
                            refreshAd();
                        } else {
                            refreshPending = true;
                        }
                        break;
                }
            }
        };
    }

    /**
     * 获取广告数据异常
     *
     * @param error
     */
    private void notifyLoadError(final WindMillError error) {
        // Removing the load timeout keeps it from firing a second error. The listener call is
        // posted, and it checks isRefreshRequest when it runs, choosing between
        // onAdAutoRefreshFail and onAdLoadError.
        if (handler != null) {
            handler.removeMessages(MSG_LOAD_TIMEOUT);
            // 分发回调
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adListener != null) {
                        if (adRequest != null && adRequest.isRefreshRequest()) {
                            adListener.onAdAutoRefreshFail(error, placementId);
                        } else {
                            adListener.onAdLoadError(error, placementId);
                        }
                    }
                }
            });
        }
    }

    /**
     * The status is set to loading and the timer armed before the strategy pass starts, so
     * callbacks arriving during internalLoadAd already see a running load. The timeout length
     * comes from ConfigManager per placement.
     */
    public void loadAd(WindMillAdRequest windMillAdRequest) {
        this.adRequest = windMillAdRequest;
        this.placementId = adRequest.getPlacementId();

        adStatus = AdStatus.AdStatusLoading;

        // The request's user id is stored globally in ClientMetadata before any strategy runs.
        ClientMetadata.setUserId(windMillAdRequest.getUserId());

        long loadTimeout = ConfigManager.getInstance().getLoadTimeoutMillis(windMillAdRequest.getPlacementId());

        handler.sendMessageDelayed(Message.obtain(handler, MSG_LOAD_TIMEOUT), loadTimeout);

        // Without this clearing, failures left over from the previous attempt would count toward
        // this attempt's all-failed check.
        failedResults.clear();
        strategies.clear();
        readyStrategies.clear();

        internalLoadAd(windMillAdRequest);

    }

    /**
     * Returns the controller to idle: status none, no ready strategies, and each strategy's ready
     * mark reset. The strategy list itself is kept.
     */
    protected void resetLoadState() {
        adStatus = AdStatus.AdStatusNone;
        readyStrategies.clear();
        if (strategies != null) {
            for (ADStrategy strategy : strategies) {
                strategy.resetReady();
            }
        }
    }

    private void internalLoadAd(WindMillAdRequest request) {
        // Each attempt gets a new UUID. Event points built later read the loadId field, so they
        // follow the latest attempt.
        loadId = UUID.randomUUID().toString();
        this.adRequest = request;
        request.setLoadId(loadId);
        WMLogUtil.i("internalLoadAd loadStrategies loadId " + loadId);
        //  上报加载
        onLoadRequest(request);

        // The manager is created once and reused by later loads. Its callback reads this
        // controller's fields at call time, not at creation time.
        if (strategyManager == null) {
            strategyManager = new StrategyManager(new StrategyManager.StrategyCallback() {

                @Override
                public Map<String, String> buildHeaderOptions(ADStrategy strategy) {
                    // Header options are the adapter's bid token map, or null when no adapter
                    // class resolves for the strategy.
                    return loadBiddingToken(strategy);
                }

                @Override
                public void onStrategyError(WindMillError error, String placementId) {
                    // Clearing the price callback sends the following adapter callbacks back to
                    // the normal load path.
                    if (biddingCallback != null) {
                        biddingCallback = null;
                    }
                    resetLoadState();
                    notifyLoadError(error);
                }

                @Override
                public void requestPrice(ADStrategy adStrategy, PriceCallback callback) {
                    // The callback is stored before the price load starts, so the adapter's price
                    // success or failure finds it. A later requestPrice replaces it, so only one
                    // price request is tracked at a time.
                    biddingCallback = callback;
                    loadBiddingPrice(adStrategy);
                }

                @Override
                public void reportPrice(ADStrategy adStrategy, String ecpm) {
                    notifyBiddingResult(adStrategy, ecpm);
                }

                @Override
                public void onStrategiesReady(List<ADStrategy> strategies, StrategyParams strategyParams) {
                    if (biddingCallback != null) {
                        biddingCallback = null;
                    }
                    // The manager's list replaces the controller's list, and
                    // adapterDidFailToLoadAd compares its failure count against this new size.
                    AdLoadController.this.strategies = strategies;
                    AdLoadController.this.strategyParams = strategyParams;
                    //更新轮询间隔
                    if (strategyParams.refreshInterval < 0) {
                        refreshInterval = -1;
                        handler.removeMessages(MSG_REFRESH);
                    } else if (strategyParams.refreshInterval > 30) {
                        if (AdLoadController.this.refreshInterval != -1 && AdLoadController.this.refreshInterval != (strategyParams.refreshInterval * 1000L)) {
                            handler.removeMessages(MSG_REFRESH);
                            handler.sendEmptyMessageDelayed(MSG_REFRESH, strategyParams.refreshInterval * 1000L);
                        }
                        refreshInterval = strategyParams.refreshInterval * 1000L;
                    } else {
                        AdLoadController.this.refreshInterval = 30 * 1000;
                    }
                }

                @Override
                public void onFrequencyPassed(ADStrategy strategy) {
                    WMLogUtil.i(WMLogUtil.TAG, "---------adapterLoadPassFilter-------" + strategy.getName());
                    // The return value is ignored, because initAndLoad reports its own failures
                    // through adapterDidFailToLoadAd.
                    initAndLoad(strategy);
                }

                @Override
                public void onFrequencyLimited(ADStrategy strategy) {
                    // A strategy blocked by its frequency limit counts as a failure, so the
                    // all-failed check can still finish.
                    adapterDidFailToLoadAd(null, strategy,
                            new WMAdapterError(WindMillError.ERROR_AD_LOAD_FRE_FILTER.getErrorCode(),
                                    WindMillError.ERROR_AD_LOAD_FRE_FILTER.getMessage()));
                }
            });
        }
        // adRequest is the same object as request, set just above.
        strategyManager.load(adRequest, adRequest.getAdType());
    }

    /**
     * 上报加载失败
     */
    private void reportLoadFailure(final ADStrategy strategy, final String status, final int errorCode, String externalErrorCode, String externalMessage) {
        AdEventReporter.report("error", status, adRequest, strategy, errorCode, externalErrorCode, externalMessage, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind entity = (PointEntityWind) point;
                    entity.setLoad_id(strategy != null && !TextUtils.isEmpty(strategy.getSig_load_id()) ? strategy.getSig_load_id() : loadId);
                }
            }
        });
    }

    /**
     * 上报加载
     */
    private void reportLoadStart(ADStrategy strategy) {
        // The privacy flags are the inverse of the getters: is_minor is "1" when the user is not
        // an adult, and is_unpersonalized is "1" when personalized advertising is off.
        AdEventReporter.report("load", adRequest, strategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind entity = (PointEntityWind) point;
                    entity.setLoad_id(loadId);
                    entity.setIs_out_sdk("1");
                    if (strategyParams != null) {
                        entity.setLoad_model(String.valueOf(strategyParams.loadModel));
                        entity.setConcurrent_count(String.valueOf(strategyParams.concurrentCount));
                    }
                    HashMap<String, String> options = new HashMap<>();
                    options.put("is_minor", PrivacyConfig.getInstance().isAdult() ? "0" : "1");
                    options.put("is_unpersonalized", PrivacyConfig.getInstance().isPersonalizedAdvertisingOn() ? "0" : "1");
                    entity.setOptions(options);
                }
            }
        });
    }

    private void loadAdapter(final ADStrategy adStrategy, final WMAdBaseAdapter adapter) {
        // Any earlier channel timer for this same strategy, matched by obj, is removed before a
        // new one is armed. For example, channel_timeout 3 gives 3000 ms, and 0 gives the 15000 ms
        // default.
        handler.removeMessages(MSG_CHANNEL_TIMEOUT, adStrategy);
        Message message = Message.obtain(handler, MSG_CHANNEL_TIMEOUT, adStrategy);
        if (adStrategy.getChannel_timeout() != 0) {
            handler.sendMessageDelayed(message, adStrategy.getChannel_timeout() * 1000L);
        } else {
            handler.sendMessageDelayed(message, defaultChannelTimeout);
        }
        // destroyAdapters and the ready path later remove adapters from this same pool.
        AdapterPool.getInstance().add(adapter);
        // The load is posted to the main thread. The final false here contrasts with the true
        // passed by loadBiddingPrice.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.loadInnerAd(activity, null, adRequest, adStrategy, false);
            }
        });
    }

    /**
     * Builds a list of single-entry maps, failure key to error text, serialized as JSON. Two
     * failed strategies give an array of two one-key objects, which becomes the no-fill error's
     * message.
     */
    private String serializeFailedResults() {
        List<Map<String, String>> errorList = new ArrayList<>();
        for (String key : failedResults.keySet()) {
            Map<String, String> map = new HashMap<>();
            map.put(key, failedResults.get(key).toString());
            errorList.add(map);
        }

        return JSONSerializer.Serialize(errorList);
    }

    /**
     * Returns true when a load was started or a finished adapter was reused, and false after
     * reporting a failure. The strategy is marked loaded before any check, so it stays marked even
     * when it fails, and every failure path goes through adapterDidFailToLoadAd so the failure
     * count stays consistent.
     */
    public boolean initAndLoad(ADStrategy strategy) {
        try {
            strategy.setLoaded(true);
            WMLogUtil.i("adapterInitAndLoad: " + strategy.getName());
            final String adapterClassName = AdapterClassResolver.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterClassName)) {
                adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return false;
            }
            // Passing this as the connector routes all of the adapter's callbacks back into this
            // controller.
            final WMAdBaseAdapter childAdapter = createAdapter(adRequest, strategy, adapterClassName, this);

            if (childAdapter != null) {
                WMAdapterError error = checkAdapter(childAdapter, strategy);
                if (error != null) {
                    adapterDidFailToLoadAd(childAdapter, strategy, error);
                    return false;
                }
                // The current loadId is written to the request and the strategy before the reports
                // below, so they and every later event for this strategy share it.
                adRequest.setLoadId(loadId);
                strategy.setSig_load_id(loadId);
                //上报加载
                reportLoadStart(strategy);
                reportAdapterLoad(adRequest, childAdapter, strategy, loadId);

                reportAdapterEvent("request", adRequest, childAdapter, strategy, null);
                // A header-bidding strategy with bid type 1 whose adapter already finished
                // loading, for example during the price phase, counts as an immediate success. No
                // second load is made and no channel timer is armed.
                if (strategy.getHb() == 1 && strategy.getBid_type() == 1 && childAdapter.isLoadSuccess()) {
                    WMLogUtil.i("Load复用已经Load成功的的adapter:" + strategy.getName() + ":" + strategy.getPlacement_id());
                    adapterDidLoadAdSuccessAd(childAdapter, strategy);
                    return true;
                }
                loadAdapter(strategy, childAdapter);
                return true;
            } else {
                adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),
                        WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }

        } catch (Throwable e) {
            // Any throwable, including one from an adapter constructor, becomes an
            // ERROR_AD_REQUEST failure carrying the exception message.
            adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
        }
        return false;
    }

    /**
     * True only in ready status when some strategy, checked in list order, is in the ready set,
     * not expired, and has an adapter that reports itself ready. Any exception gives false.
     */
    public boolean isReady() {
        try {
            if (adStatus != AdStatus.AdStatusReady) {
                return false;
            }

            for (ADStrategy strategy : strategies) {
                if (readyStrategies.containsValue(strategy)) {
                    if (!strategy.isExpired()) {
                        WMAdBaseAdapter adapter = findAdapter(strategy);
                        if (adapter != null && adapter.isReady(strategy)) {
                            WMLogUtil.i(WMLogUtil.TAG, "isReady true " + strategy.getName() + " load Id " + loadId);
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gives one AdInfo per ready strategy, each filled from the current request. With nothing
     * ready it returns null, not an empty list, and exceptions also give null.
     */
    public List<AdInfo> getAdInfos() {
        try {
            if (readyStrategies != null && readyStrategies.size() > 0) {
                List<AdInfo> infos = new ArrayList<>();
                for (Map.Entry<String, ADStrategy> entry : readyStrategies.entrySet()) {
                    ADStrategy adStrategy = entry.getValue();
                    AdInfo info = new AdInfo(adStrategy);
                    info.fillData(adRequest);
                    infos.add(info);
                }
                return infos;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Removing every handler message and runnable first means no timeout, refresh tick or pending
     * listener callback runs after teardown. Then each strategy's adapter leaves the pool and is
     * destroyed, and the listener is dropped.
     */
    public void destroyAdapters() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (strategies != null) {
            for (ADStrategy strategy : strategies) {
                WMAdBaseAdapter adapter = findAdapter(strategy);
                if (adapter != null) {
                    WMLogUtil.i("controller destroy adAdapter " + adapter.getClass().getSimpleName());
                    AdapterPool.getInstance().remove(adapter);
                    adapter.destroy();
                }
            }
        }
        adListener = null;
        releaseResources();
    }

    @Override
    public void notifyBiddingResult(final ADStrategy adStrategy, String price) {
        try {
            WMLogUtil.i("notifyBiddingResult: " + adStrategy.getName());
            final String adapterClassName = AdapterClassResolver.getAdapterClassName(adStrategy);
            if (TextUtils.isEmpty(adapterClassName)) {
                return;
            }
            final WMAdBaseAdapter childAdapter = createAdapter(adRequest, adStrategy, adapterClassName, this);
            if (childAdapter != null) {
                childAdapter.notifyBiddingResult(false, adStrategy, price);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a price-only load, flagged true. Every failure to start goes to
     * biddingCallback.onPriceFailure, while a price arrives through
     * adapterDidLoadBiddingPriceSuccess. Unlike loadAdapter, no channel timer is armed.
     */
    public void loadBiddingPrice(final ADStrategy adStrategy) {
        try {
            WMLogUtil.i("adapterLoadBiddingPrice: " + adStrategy.getName());
            String adapterClassName = AdapterClassResolver.getAdapterClassName(adStrategy);
            if (TextUtils.isEmpty(adapterClassName)) {
                if (biddingCallback != null) {
                    biddingCallback.onPriceFailure(adStrategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                }
                return;
            }
            final WMAdBaseAdapter childAdapter = createAdapter(adRequest, adStrategy, adapterClassName, this);
            if (childAdapter != null) {
                reportLoadStart(adStrategy);
                adRequest.setLoadId(loadId);
                adStrategy.setSig_load_id(loadId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        childAdapter.loadInnerAd(activity, null, adRequest, adStrategy, true);
                    }
                });
            } else {
                if (biddingCallback != null) {
                    biddingCallback.onPriceFailure(adStrategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                }
            }

        } catch (Throwable e) {
            if (biddingCallback != null) {
                biddingCallback.onPriceFailure(adStrategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
            }
        }
    }

    /**
     * Synchronous: returns the adapter's bidding map, or null when no adapter class resolves or an
     * exception is caught.
     */
    public Map<String, String> loadBiddingToken(final ADStrategy adStrategy) {
        try {
            WMLogUtil.i("adapterLoadBidToken: " + adStrategy.getName());
            String adapterClassName = AdapterClassResolver.getAdapterClassName(adStrategy);
            if (TextUtils.isEmpty(adapterClassName)) {
                return null;
            }
            final WMAdBaseAdapter childAdapter = createAdapter(adRequest, adStrategy, adapterClassName, this);
            if (childAdapter != null) {
                adRequest.setLoadId(loadId);
                adStrategy.setSig_load_id(loadId);
                return childAdapter.loadBidding(activity, adRequest, adStrategy);

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void adapterDidLoadAdSuccessAd(final WMAdBaseAdapter adapter, final ADStrategy strategy) {
        WMLogUtil.i("adapterDidLoadAdSuccessAd() called with: strategy = [" + strategy.getName() + "] " + biddingCallback);
        reportAdapterEvent("request_result", adRequest, adapter, strategy, null);
        // A load that finishes during price collection stays with its adapter, and initAndLoad's
        // isLoadSuccess branch can reuse it later.
        if (biddingCallback != null) {
            return;
        }

        //取消单一渠道下广告请求超时
        handler.removeMessages(MSG_CHANNEL_TIMEOUT, strategy);
        strategy.setReady(adapter.getAdapterReadyTime());
        AdEventReporter.report("ready", adRequest, strategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind entity = (PointEntityWind) point;
                    entity.setLoad_id(strategy.getSig_load_id());

                    if (strategyParams != null) {
                        entity.setLoad_model(String.valueOf(strategyParams.loadModel));
                        entity.setConcurrent_count(String.valueOf(strategyParams.concurrentCount));
                    }
                }
            }
        });
        reportLoadSuccess(adRequest, strategies, strategy, loadId);
        if (strategyManager != null) {
            strategyManager.stop();
        }

        // A second success after the first one is not delivered. If findAdapter returns a
        // different instance than the reporting adapter, that instance is removed from the pool
        // and destroyed.
        if (adStatus == AdStatus.AdStatusReady) {
            WMLogUtil.d("has send notify videoAd load success, don't do again");
            WMAdBaseAdapter adAdapter = findAdapter(strategy);
            if (adAdapter != null && adAdapter != adapter) {
                WMLogUtil.i("controller destroy ready adAdapter " + adAdapter.getClass().getSimpleName());
                AdapterPool.getInstance().remove(adAdapter);
                adAdapter.destroy();
            }
            return;
        } else if (adStatus != AdStatus.AdStatusLoading) {
            WMLogUtil.d("not do videoAd load ad");
            return;
        }

        adStatus = AdStatus.AdStatusReady;

        handler.removeMessages(MSG_LOAD_TIMEOUT);

        if (readyStrategies != null) {
            // Only the strategy that first reached ready is recorded, so this path adds one entry
            // per load.
            readyStrategies.put(strategy.getADStrategyID(), strategy);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    //回调成功
                    buildAdInfo(adRequest, strategy);
                    View adView = adapter.getBannerView();
                    if (adView != null) {
                        // The strategy is stored as the view's tag, and onVisibilityChanged reads
                        // it back.
                        adView.setTag(strategy);
                        if (adRequest != null && adRequest.isRefreshRequest()) {
                            adListener.onAdAutoRefreshed(adInfo, adView);
                        } else {
                            adListener.onAdLoadSuccess(adView, placementId);
                            //开始控制可视化状态
                            if (refreshCallback != null) {
                                refreshCallback.checkVisibleStart();
                            }
                            //开始刷新
                            if (AdLoadController.this.handler != null && AdLoadController.this.refreshInterval > 0) {
                                AdLoadController.this.handler.removeMessages(MSG_REFRESH);
                                AdLoadController.this.handler.sendEmptyMessageDelayed(MSG_REFRESH, AdLoadController.this.refreshInterval);
                            }

                        }
                    } else {
                        // A success without a banner view is turned into a load error for the
                        // listener.
                        WindMillError error = WindMillError.ERROR_AD_REQUEST;
                        error.setMessage("adapterDidLoadAdSuccessAd but adapter getBannerView is null");
                        notifyLoadError(error);
                    }
                }
            }
        });
    }

    @Override
    public void adapterDidLoadBiddingPriceSuccess(WMAdBaseAdapter adapter, final ADStrategy strategy, String bidPrice) {
        WMLogUtil.i("adapterDidLoadBiddingPriceSuccess() called with: strategy = [" + strategy.getName() + "], price = [" + bidPrice + "]");
        if (biddingCallback != null) {
            biddingCallback.onPriceSuccess(strategy, bidPrice);
        }
    }

    @Override
    public void adapterDidFailToLoadAd(WMAdBaseAdapter adapter, final ADStrategy strategy, final WMAdapterError error) {
        WMLogUtil.e("adapterDidFailToLoadAd() called with: strategy = [" + strategy.getName() + "], error = [" + error + "]");

        reportLoadFailure(strategy, "ready", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());
        if (biddingCallback != null) {
            biddingCallback.onPriceFailure(strategy, error);
            return;
        }

        reportAdapterEvent("request_result", adRequest, adapter, strategy, error);
        //取消单一渠道下广告请求超时
        handler.removeMessages(MSG_CHANNEL_TIMEOUT, strategy);
        failedResults.put(strategy.getName() + "-" + strategy.getPlacement_id(), error);
        if (strategyManager != null) {
            strategyManager.handleStrategy(strategy);
        }
        // Because the check requires the loading status, failures that arrive after a timeout or a
        // success never send a second error.
        if (failedResults.keySet().size() == strategies.size() && adStatus == AdStatus.AdStatusLoading) {
            resetLoadState();
            handler.removeMessages(MSG_CHANNEL_TIMEOUT);
            handler.removeMessages(MSG_LOAD_TIMEOUT);
            WindMillError windmillError = WindMillError.ERROR_AD_NO_FILL;
            windmillError.setMessage(serializeFailedResults());
            failedResults.clear();
            //广播填充失败
            reportNoFill(strategy, loadId, adRequest, windmillError.getErrorCode());
            notifyLoadError(windmillError);
        }

    }

    @Override
    public void adapterDidStartPlayingAd(WMAdBaseAdapter adapter, final ADStrategy strategy) {
        //播放的时候上报
        reportAdapterEvent("impression", adRequest, adapter, strategy, null);
        FrequencyController.getInstance().addFreEntity(new FreEntity(strategy.getChannel_id(), strategy.getPlacement_id()));
        AdEventReporter.report("start", adRequest, strategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind entity = (PointEntityWind) point;
                    entity.setLoad_id(strategy.getSig_load_id());
                    entity.setEcpm(String.valueOf(strategy.getEcpm()));
                    entity.setSub_category(String.valueOf(strategy.getPlayIndex()));
                    if (strategyParams != null) {
                        entity.setLoad_model(String.valueOf(strategyParams.loadModel));
                        entity.setConcurrent_count(String.valueOf(strategyParams.concurrentCount));
                    }
                }
            }
        });

        // 分发回调
        handler.post(new Runnable() {
            @Override
            public void run() {
                // refreshAdInfo runs on the main thread with this strategy just before the
                // listener call.
                refreshAdInfo(adRequest, strategy);
                if (adListener != null) {
                    adListener.onAdShown(adInfo);
                }
            }
        });
    }

    @Override
    public void adapterDidFailToPlayingAd(WMAdBaseAdapter adapter, ADStrategy strategy, WMAdapterError error) {
        //  上报 播放错误
        reportAdapterEvent("request_result", adRequest, adapter, strategy, error);
    }

    @Override
    public void adapterDidAdClick(WMAdBaseAdapter adapter, final ADStrategy strategy) {
        //  上报广告已点击
        reportAdapterEvent("click", adRequest, adapter, strategy, null);
        AdEventReporter.report("click", adRequest, strategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind entity = (PointEntityWind) point;
                    entity.setLoad_id(strategy.getSig_load_id());
                }
            }
        });
        // 分发回调
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshAdInfo(adRequest, strategy);
                if (adListener != null) {
                    adListener.onAdClicked(adInfo);
                }
            }
        });
    }

    @Override
    public void adapterDidCloseAd(WMAdBaseAdapter adapter, final ADStrategy strategy) {
        //  上报广告已关闭
        reportAdapterEvent("close", adRequest, adapter, strategy, null);
        AdEventReporter.report("close", adRequest, strategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind entity = (PointEntityWind) point;
                    entity.setLoad_id(strategy.getSig_load_id());
                }
            }
        });
        // 分发回调
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshAdInfo(adRequest, strategy);
                if (adListener != null) {
                    adListener.onAdClosed(adInfo);
                }
            }
        });
    }

    /**
     * Skip, play-end and reward callbacks are accepted and do nothing.
     */
    @Override
    public void adapterDidSkipAd(WMAdBaseAdapter adapter, ADStrategy strategy) {

    }

    @Override
    public void adapterDidPlayEndAd(WMAdBaseAdapter adapter, ADStrategy strategy) {

    }

    @Override
    public void adapterDidRewardAd(WMAdBaseAdapter adapter, ADStrategy strategy, boolean isRewardEffective) {

    }

    /**
     * 刷新广告
     */
    public void refreshAd() {
        // With refresh disabled this does nothing, and no tick is rescheduled.
        if (refreshInterval <= 0) {
            return;
        }
        WMLogUtil.d("--------------refreshAd------------" + refreshInterval);
        if (adRequest != null) {
            // Marking the shared request as a refresh sends its outcome to onAdAutoRefreshed or
            // onAdAutoRefreshFail.
            adRequest.setRefreshRequest(true);
            checkAndLoad(adRequest);
        }
        refreshPending = false;

        // The next tick is scheduled even when checkAndLoad rejected the request. With 30000 ms,
        // the next tick comes 30 s after this call.
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH);
            handler.sendEmptyMessageDelayed(MSG_REFRESH, refreshInterval);
        }

    }

    /**
     * 加载广告
     */
    public void checkAndLoad(WindMillAdRequest adRequest) {
        // 过滤条件判断
        FilterResult filterResult = filterRequest(adRequest);
        // Only WindFilterKeepGoing starts a load. Each rejecting result maps to one WindMillError
        // sent through notifyLoadError, and any other result returns without a callback.
        WindMillError error = null;
        switch (filterResult) {
            case WindFilterKeepGoing:
                WMLogUtil.i("WindFilterKeepGoing");
                loadAd(adRequest);
                return;
            case WindFilterInit:
                WMLogUtil.e("WindFilterInit");
                error = WindMillError.ERROR_NOT_INIT;
                break;
            case WindFilterParameter:
                WMLogUtil.e("WindFilterParameter");
                error = WindMillError.ERROR_PLACEMENT_ID_IS_EMPTY;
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
            default:
                return;
        }
        // notifyLoadError also removes MSG_LOAD_TIMEOUT, including in the loading-break case,
        // where a load is still running.
        notifyLoadError(error);
    }
}
