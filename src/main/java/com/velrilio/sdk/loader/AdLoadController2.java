/*
 * Runs the ad load and show cycle for one placement. A load goes through a StrategyManager that
 * supplies the channel strategies, can collect bidding prices first, and passes each strategy that
 * clears frequency checks to initAndLoadAdapter. initAndLoadAdapter either reuses an adapter that
 * is already loaded or starts a new channel load with its own timeout. Adapters report back
 * through the WMAdConnector callbacks. The first success while loading sets the status to ready
 * and notifies LoadListener; failures pile up until every strategy has failed, which produces a
 * no-fill error. A main-looper Handler owns the whole-load timeout and the per-channel timeouts,
 * and every listener callback runs on the main thread. showAd picks the first ready, unexpired
 * strategy, and playback events go to PlayListener along with event reports.
 */
package com.velrilio.sdk.loader;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowInsets;

import com.czhj.sdk.common.ClientMetadata;
import com.czhj.sdk.common.json.JSONSerializer;
import com.czhj.sdk.common.models.AdStatus;
import com.czhj.volley.VolleyError;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdConnector;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.strategy.ConfigManager;
import com.velrilio.sdk.strategy.FrequencyController;
import com.velrilio.sdk.strategy.JsonRequest;
import com.velrilio.sdk.strategy.StrategyParams;
import com.velrilio.sdk.strategy.StrategyManager;
import com.velrilio.sdk.custom.WMAdBaseAdapter;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.models.FreEntity;
import com.velrilio.sdk.point.PointEntityWind;
import com.velrilio.sdk.reward.WMRewardInfo;
import com.velrilio.sdk.adapter.AdEventReporter;
import com.velrilio.sdk.adapter.AdapterClassResolver;
import com.velrilio.sdk.adapter.AdapterPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Load controller for the placement id taken from the request at construction. adStatus,
 * strategies, readyStrategies, strategyParams and autoLoad are assigned here but declared in
 * AdLoaderBase, and every load, show and callback path below reads and changes them.
 */
public class AdLoadController2 extends AdLoaderBase implements WMAdConnector {

    /**
     * Set once from the first request. Every LoadListener and PlayListener callback reports this
     * id, even if a later request passed to loadAd carries a different one.
     */
    private final String placementId;
    /**
     * Created by the first startLoad and reused for all later loads. It stays null until then,
     * which is why the timeout and failure paths check it before calling stop or handleStrategy.
     */
    private StrategyManager strategyManager;
    private WindMillAdRequest adRequest;
    private LoadListener loadListener;
    private Handler mainHandler;
    /**
     * Keyed by "name-placement_id" of each failed strategy and holding that strategy's last error.
     * It is cleared at each startLoading and on no-fill, and its size is compared with strategies
     * to detect that every strategy has failed.
     */
    private Map<String, WMAdapterError> failedErrors;
    private PlayListener playListener;

    /**
     * Wall-clock milliseconds at which the current load first turned ready, or 0 when nothing is
     * ready. loadAd compares it against the configured ready-expiry window.
     */
    private long lastReadyTime;
    /**
     * Message codes for the two kinds of timeout. Channel timeout messages carry their ADStrategy
     * as obj, so one strategy's timer can be cancelled without touching the others.
     */
    private final int loadTimeoutWhat = 1000;
    private final int channelTimeoutWhat = 2000;
    /**
     * Per-channel timeout in milliseconds (15 s), used when a strategy's channel_timeout is 0.
     */
    private long defaultChannelTimeout = 15 * 1000;
    /**
     * Empty until the first load. startLoad then replaces it with a random UUID that is stamped on
     * the request, on each strategy and on every report point, so one load attempt's events can be
     * grouped together.
     */
    private String loadId = "";
    /**
     * Scene id and description come from the show options and are attached to the vopen, start,
     * click, close and reward reports.
     */
    private String sceneId;
    private String sceneDesc;
    /**
     * Non-null only while the StrategyManager is collecting bidding prices. While it is set,
     * adapter load results go to it instead of the normal ready and no-fill handling.
     * onStrategiesReady and onStrategyError clear it.
     */
    private StrategyManager.PriceCallback biddingCallback;


    /**
     * Receives the outcome of each load. Callbacks are posted to or run on the main thread and are
     * given the controller's placementId.
     */
    public interface LoadListener {
        void onVideoAdLoadSuccess(String placementId);

        void onVideoAdLoadFail(WindMillError error, String placementId);
    }

    /**
     * The handler is bound to the main looper, so timeouts and the listener notifications they
     * trigger run on the main thread whatever thread built the controller.
     */
    public AdLoadController2(WindMillAdRequest adRequest, LoadListener loadListener, PlayListener playListener) {
        this.loadListener = loadListener;
        this.playListener = playListener;
        strategies = new ArrayList<>();
        readyStrategies = new HashMap<>();
        failedErrors = new HashMap<>();
        this.adRequest = adRequest;
        placementId = adRequest.getPlacementId();
        lastReadyTime = 0;
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Both timeout kinds arrive here. A whole-load message has no obj; a channel
                // message carries the strategy it guards.
                switch (msg.what) {
                    // the whole load has timed out
                    case loadTimeoutWhat:
                        // Acts only while still loading, so a timeout that arrives after ready or
                        // reset is ignored. Before giving up it tries one more loadable strategy.
                        // If initAndLoadAdapter starts or reuses one, the method returns, the load
                        // carries on, and no new whole-load timer is queued here.
                        if (adStatus == AdStatus.AdStatusLoading) {
                            WMLogUtil.e("loadAd Timeout load id " + loadId);
                            ADStrategy adStrategy = findLoadableStrategy();
                            if (adStrategy != null) {
                                if (initAndLoadAdapter(adStrategy)) {
                                    return;
                                }
                            }
                            // No strategy could be started, so the load fails as a whole: report
                            // the error, stop the manager, report the timeout with the strategy
                            // list, reset state, then notify the listener directly, since this
                            // already runs on the main thread.
                            reportErrorEvent(null, "ready", WindMillError.ERROR_LOAD_AD_TIME_OUT.getErrorCode(), "", WindMillError.ERROR_LOAD_AD_TIME_OUT.getMessage());
                            if (strategyManager != null) {
                                strategyManager.stop();
                            }
                            reportLoadTimeout(AdLoadController2.this.adRequest, strategies, loadId);
                            // resetLoadState sets the status to None. A late adapter success for
                            // this load then finds the status is not Loading and sends no success
                            // callback.
                            resetLoadState();
                            if (AdLoadController2.this.loadListener != null) {
                                AdLoadController2.this.loadListener.onVideoAdLoadFail(WindMillError.ERROR_LOAD_AD_TIME_OUT, placementId);
                            }

                        }
                        break;
                    // a single channel has timed out
                    case channelTimeoutWhat:
                        // A channel timeout counts as a load failure of that strategy with a null
                        // adapter. It goes through the same counting and handleStrategy path as a
                        // real adapter failure, so it can be what triggers no-fill.
                        try {
                            Object obj = msg.obj;
                            if (obj instanceof ADStrategy) {
                                ADStrategy adStrategy = (ADStrategy) obj;
                                WMAdapterError wmAdapterError = new WMAdapterError(WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(), WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                                adapterDidFailToLoadAd(null, adStrategy, wmAdapterError);
                            }
                        } catch (Throwable e) {
                            WMLogUtil.e("loadAd strategy name" + e.getMessage());
                        }
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Each call starts a new attempt with a fresh UUID load id, which is written to the request
     * before the strategy manager runs.
     */
    private void startLoad(WindMillAdRequest adRequest) {
        loadId = UUID.randomUUID().toString();
        this.adRequest = adRequest;
        adRequest.setLoadId(loadId);

        WMLogUtil.i("internalLoadAd loadStrategies loadId " + loadId);
        onLoadRequest(adRequest);
        // The manager is built once. Its callback reaches this controller's current fields, so
        // later loads reuse the same callback with whatever state startLoading has set.
        if (strategyManager == null) {
            strategyManager = new StrategyManager(new StrategyManager.StrategyCallback() {
                @Override
                public Map<String, String> buildHeaderOptions(ADStrategy strategy) {
                    return loadBidToken(strategy);
                }

                @Override
                public void onStrategyError(WindMillError error, String placementId) {
                    // A strategy error ends any bidding phase, resets to None and reports failure.
                    // notifyLoadFail also cancels the pending whole-load timeout.
                    if (biddingCallback != null) {
                        biddingCallback = null;
                    }

                    resetLoadState();
                    notifyLoadFail(error);

                }

                @Override
                public void requestPrice(ADStrategy strategy, StrategyManager.PriceCallback callback) {
                    biddingCallback = callback;
                    loadBiddingPrice(strategy);
                }

                @Override
                public void reportPrice(ADStrategy strategy, String price) {
                    notifyBiddingResult(strategy, price);
                }

                // The bidding phase ends here. The controller's strategy list becomes the
                // manager's list, whose order decides which ready strategy findReadyAdapter picks
                // first.
                @Override
                public void onStrategiesReady(List<ADStrategy> strategies, StrategyParams strategyParams) {
                    if (biddingCallback != null) {
                        biddingCallback = null;
                    }
                    AdLoadController2.this.strategies = strategies;
                    AdLoadController2.this.strategyParams = strategyParams;
                }

                @Override
                public void onFrequencyPassed(ADStrategy strategy) {
                    WMLogUtil.i(WMLogUtil.TAG, "---------adapterLoadPassFilter-------" + strategy.getName());
                    initAndLoadAdapter(strategy);

                }

                @Override
                public void onFrequencyLimited(ADStrategy strategy) {
                    adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_AD_LOAD_FRE_FILTER.getErrorCode(),
                            WindMillError.ERROR_AD_LOAD_FRE_FILTER.getMessage()));
                }
            });
        }
        strategyManager.load(adRequest, adRequest.getAdType());
    }

    /**
     * Cancels the whole-load timeout before posting the failure, so that timer cannot fire later
     * for this load.
     */
    private void notifyLoadFail(WindMillError error) {
        mainHandler.removeMessages(loadTimeoutWhat);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onVideoAdLoadFail(error, placementId);
                }
            }
        });
    }

    /**
     * Replaces any pending timeout for this same strategy, then queues a new one. For example,
     * channel_timeout 5 gives 5 × 1000 = 5000 ms, while 0 falls back to 15000 ms. The adapter load
     * itself is posted, so it starts on the main thread after the current call returns.
     */
    private void startChannelLoad(final ADStrategy strategy, final WMAdBaseAdapter adapter) {
        mainHandler.removeMessages(channelTimeoutWhat, strategy);
        Message message = Message.obtain(mainHandler, channelTimeoutWhat, strategy);

        if (strategy.getChannel_timeout() != 0) {
            mainHandler.sendMessageDelayed(message, strategy.getChannel_timeout() * 1000L);
        } else {
            mainHandler.sendMessageDelayed(message, defaultChannelTimeout);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Passes false as the last argument; loadBiddingPrice passes true for its price
                // load.
                adapter.loadInnerAd(WindMillAd.sharedAds().getActivity(), null, adRequest, strategy, false);
            }
        });
    }

    /**
     * The strategy may be null for placement-level errors such as a load timeout or no ready
     * adapter at show time. Every point is stamped with the current loadId.
     */
    private void reportErrorEvent(final ADStrategy strategy, String stage, int errorCode, String externalErrorCode, String message) {
        AdEventReporter.report("error", stage, adRequest, strategy, errorCode, externalErrorCode, message, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object object) {
                if (object instanceof PointEntityWind) {
                    ((PointEntityWind) object).setLoad_id(loadId);
                }
            }
        });

    }

    /**
     * Used for vopen and start. It adds the scene, the strategy's ecpm and its play index as
     * sub_category, and the load model and concurrency only when strategyParams has been received.
     */
    private void reportEvent(String eventType, final ADStrategy adStrategy) {
        AdEventReporter.report(eventType, adRequest, adStrategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object object) {
                if (object instanceof PointEntityWind) {
                    ((PointEntityWind) object).setLoad_id(loadId);
                    ((PointEntityWind) object).setScene_id(sceneId);
                    ((PointEntityWind) object).setScene_desc(sceneDesc);
                    ((PointEntityWind) object).setEcpm(String.valueOf(adStrategy.getEcpm()));
                    ((PointEntityWind) object).setSub_category(String.valueOf(adStrategy.getPlayIndex()));
                    if (strategyParams != null) {
                        ((PointEntityWind) object).setLoad_model(String.valueOf(strategyParams.loadModel));
                        ((PointEntityWind) object).setConcurrent_count(String.valueOf(strategyParams.concurrentCount));
                    }
                }
            }
        });
    }

    /**
     * Unlike notifyLoadFail, this leaves the whole-load timer alone. checkFilterAndLoad uses it
     * for rejections that happen before startLoading schedules a timer, or while another load's
     * timer is still running.
     */
    private void postLoadFail(final WindMillError error) {

        if (null != mainHandler) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadListener != null) {
                        loadListener.onVideoAdLoadFail(error, placementId);
                    }
                }
            });
        }
    }

    /**
     * Only WindFilterKeepGoing starts a load. Every other filter result posts exactly one matching
     * error and returns.
     */
    private void checkFilterAndLoad(WindMillAdRequest request, boolean isAutoLoad) {
        WindMillError error = null;
        switch (filterRequest(request)) {

            case WindFilterInit:
                WMLogUtil.e("WindFilterInit");
                error = WindMillError.ERROR_NOT_INIT;
                postLoadFail(error);

                break;
            case WindFilterParameter:

                WMLogUtil.e("WindFilterParameter");
                error = WindMillError.ERROR_PLACEMENT_ID_IS_EMPTY;
                postLoadFail(error);
                break;

            case WindFilterGdpr:

                WMLogUtil.e("WindFilterGdpr");
                error = WindMillError.ERROR_GDPR_DENIED;
                postLoadFail(error);
                break;

            // A request made while a load is in flight is rejected, and the running load and its
            // timeout are left as they are.
            case WindFilterLoadingBreak:

                WMLogUtil.e("WindFilterLoadingBreak");
                error = WindMillError.ERROR_AD_LOAD_FAIL_LOADING;
                postLoadFail(error);
                break;
            case WindFilterLoadInterval:

                WMLogUtil.e("WindFilterLoadInterval");
                error = WindMillError.ERROR_AD_LOAD_FAIL_INTERVAL;
                postLoadFail(error);
                break;
            case WindFilterKeepGoing:

                WMLogUtil.i("WindFilterKeepGoing");
                startLoading(request, isAutoLoad);

                break;
        }
    }

    private void postPlayError(final WindMillError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playListener != null) {
                    playListener.onVideoAdPlayError(error, placementId);
                }
            }
        });
    }

    /**
     * Load report for each adapter request. is_minor is "1" when the privacy config says the user
     * is not an adult, and is_unpersonalized is "1" when personalized advertising is off.
     * auto_load reflects the flag set in startLoading.
     */
    private void reportLoadEvent(final ADStrategy adStrategy) {
        AdEventReporter.report("load", adRequest, adStrategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object object) {
                if (object instanceof PointEntityWind) {
                    ((PointEntityWind) object).setLoad_id(loadId);
                    ((PointEntityWind) object).setIs_out_sdk("1");
                    ((PointEntityWind) object).setAuto_load(autoLoad ? "1" : "0");
                    if (strategyParams != null) {
                        ((PointEntityWind) object).setLoad_model(String.valueOf(strategyParams.loadModel));
                        ((PointEntityWind) object).setConcurrent_count(String.valueOf(strategyParams.concurrentCount));
                    }
                    HashMap<String, String> options = new HashMap<>();
                    options.put("is_minor", PrivacyConfig.getInstance().isAdult() ? "0" : "1");
                    options.put("is_unpersonalized", PrivacyConfig.getInstance().isPersonalizedAdvertisingOn() ? "0" : "1");
                    ((PointEntityWind) object).setOptions(options);
                }

            }
        });
    }

    /**
     * Builds a JSON array with one single-entry object per failed strategy, for example two
     * failures give [{"A-p1": errorA}, {"B-p2": errorB}]. Entries follow HashMap iteration order,
     * not the order of failure.
     */
    private String buildFailedMessage() {

        List<HashMap<String, String>> recordList = new ArrayList<>();

        for (String key : failedErrors.keySet()) {
            HashMap<String, String> map = new HashMap<>();
            map.put(key, failedErrors.get(key).toString());
            recordList.add(map);
        }
        return JSONSerializer.Serialize(recordList);
    }

    /**
     * Runs only when the strategy has a non-empty callback URL. The body carries the user, the
     * placement, the strategy's own load id, the channel and third-party ids, and the request
     * options serialized into a JSON string under custom.
     */
    private void reportRewardCallback(ADStrategy adStrategy) {
        final String callbackUrl = adStrategy.getCallback_url();

        if (!TextUtils.isEmpty(callbackUrl)) {
            try {
                JSONObject object = new JSONObject();
                object.put("userId", adRequest.getUserId());
                object.put("placementId", adRequest.getPlacementId());
                object.put("loadId", adStrategy.getSig_load_id());
                object.put("channelId", adStrategy.getChannel_id());
                object.put("thirdAppId", adStrategy.getAppId());
                object.put("thirdPlacementId", adStrategy.getPlacement_id());
                object.put("custom", JSONSerializer.Serialize(adRequest.getOptions()));

                String url;
                // The common parameters go after '?' when the URL has no query yet, or after '&'
                // when it already has one.
                if (callbackUrl.indexOf('?') == -1) {
                    url = callbackUrl + "?" + ConfigManager.getCommonParams();
                } else {
                    url = callbackUrl + "&" + ConfigManager.getCommonParams();
                }
                // The result is only logged, and any exception while building the request is
                // printed and swallowed, so a failed callback never affects the reward flow.
                JsonRequest.post(url, object.toString(), new JsonRequest.JsonResponseListener() {
                    @Override
                    public void onSuccess() {
                        WMLogUtil.d("WMJsonRequest onSuccess");
                    }

                    @Override
                    public void onError(VolleyError error) {
                        WMLogUtil.d("WMJsonRequest onErrorResponse:" + error.toString());
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Returns null when no adapter class is resolved, when createAdapter returns null, or when
     * anything throws. The current loadId is set on the request and the strategy before the
     * adapter is asked for its bidding data.
     */
    public Map<String, String> loadBidToken(ADStrategy strategy) {
        Map<String, String> data = null;
        try {
            WMLogUtil.i("adapterLoadBidToken: " + strategy.getName());
            String customClassName = AdapterClassResolver.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(customClassName)) {
                return null;
            }
            WMAdBaseAdapter adapter = createAdapter(adRequest, strategy, customClassName, this);
            if (adapter != null) {
                adRequest.setLoadId(loadId);
                strategy.setSig_load_id(loadId);
                data = adapter.loadBidding(WindMillAd.sharedAds().getActivity(), adRequest, strategy);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return data;
    }


    /**
     * On API 23 and above the activity's root window insets are recorded, since
     * getRootWindowInsets exists only from that level. Every adapter in the adapter map is added
     * to AdapterPool before a ready one is chosen.
     */
    public void showAd(final Activity activity, final HashMap<String, String> options) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                ClientMetadata.getInstance().setWindInsets(windowInsets);
            }
        }
        if (getAdapterMap() != null) {
            for (WMAdBaseAdapter adapter : getAdapterMap().values()) {
                AdapterPool.getInstance().add(adapter);
            }
        }

        findReadyAdapter(new ReadyAdapterCallback() {
            @Override
            public void onAdapterReady(final WMAdBaseAdapter adapter, final ADStrategy strategy) {
                if (adapter != null) {
                    // The status becomes Playing, so isAdReady and findReadyAdapter report nothing
                    // until the next load. Clearing lastReadyTime and the strategy's ready state
                    // stops this same ad from being offered again.
                    adStatus = AdStatus.AdStatusPlaying;
                    lastReadyTime = 0;
                    strategy.resetReady();

                    // The options are kept for the later play reports and are also handed to the
                    // strategy that is about to show.
                    if (options != null) {
                        sceneId = options.get("scene_id");
                        sceneDesc = options.get("scene_desc");
                        strategy.setOption(options);
                    }

                    reportEvent("vopen", strategy);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.showInnerAd(activity, null, strategy);
                        }
                    });
                } else {
                    reportErrorEvent(null, "play", WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), "", WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage());
                    postPlayError(WindMillError.ERROR_NOT_FOUND_ADAPTER);
                }
            }

            @Override
            public void onReadyFailed(String errorType) {
                // Maps the failure type: READY_EMPTY becomes a not-ready error, STRATEGY_EMPTY
                // becomes a play error, and any other value becomes an adapter-not-found error
                // that carries the type as its message.
                switch (errorType) {
                    case "READY_EMPTY": {
                        postPlayError(WindMillError.ERROR_AD_NOT_READY);
                        reportErrorEvent(null, "play", WindMillError.ERROR_AD_NOT_READY.getErrorCode(), "", WindMillError.ERROR_AD_NOT_READY.getMessage());
                    }
                    break;
                    case "STRATEGY_EMPTY": {
                        WindMillError errorAdPlay = WindMillError.ERROR_AD_PLAY;
                        errorAdPlay.setMessage("播放时策略为空");
                        postPlayError(errorAdPlay);
                        reportErrorEvent(null, "play", errorAdPlay.getErrorCode(), "", errorAdPlay.getMessage());
                    }

                    break;
                    default: {
                        postPlayError(WindMillError.ERROR_NOT_FOUND_ADAPTER);
                        reportErrorEvent(null, "play", WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), "", errorType);
                    }
                    break;
                }
            }
        });
    }

    /**
     * A ready ad still inside the expiry window answers the load at once. For example, with a
     * window of 1,800,000 ms and a ready time 600,000 ms ago, success is posted and no new request
     * is made. At 1,900,000 ms ago the request goes through the filter check and may start a fresh
     * load or be rejected.
     */
    public void loadAd(WindMillAdRequest adRequest, boolean autoLoad) {

        boolean adReady = isAdReady();
        WMLogUtil.i(WMLogUtil.TAG, "---------loadAd--------是否存在ready广告:" + adReady);
        if (adReady) {
            long readyExpireTime = ConfigManager.getInstance().getReadyExpireMillis();
            boolean readyAdValid = System.currentTimeMillis() - lastReadyTime < readyExpireTime;
            WMLogUtil.i(WMLogUtil.TAG, "---------loadAd--------已ready广告是否在有效期:" + readyExpireTime);
            if (readyAdValid) {
                onStrategyAchieved(adRequest);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadListener != null) {
                            loadListener.onVideoAdLoadSuccess(placementId);
                        }
                    }
                });
                return;
            }
        }
        checkFilterAndLoad(adRequest, autoLoad);
    }

    /**
     * Reports synchronously through the callback. It fails when the status is not Ready, when
     * there are no strategies, or when nothing is ready. Otherwise the first strategy in list
     * order that is in readyStrategies, is not expired and whose adapter says isReady is returned.
     */
    public void findReadyAdapter(ReadyAdapterCallback readyListener) {
        if (adStatus != AdStatus.AdStatusReady) {
            WMLogUtil.e("adStatus not ready  is " + adStatus);
            if (readyListener != null) {
                readyListener.onReadyFailed("READY_EMPTY");
            }
            return;
        }
        if (strategies.isEmpty()) {
            WMLogUtil.e("strategies is empty");
            if (readyListener != null) {
                readyListener.onReadyFailed("STRATEGY_EMPTY");
            }
            return;
        }
        if (readyStrategies.isEmpty()) {
            WMLogUtil.e("readyList is empty");
            if (readyListener != null) {
                readyListener.onReadyFailed("READY_EMPTY");
            }
            return;
        }

        // For example, strategies [A, B, C] with ready {B, C} and B expired returns C. If nothing
        // qualifies, the method falls through to READY_EMPTY.
        for (ADStrategy adStrategy : strategies) {
            if (readyStrategies.containsValue(adStrategy) && !adStrategy.isExpired()) {
                WMAdBaseAdapter adapter = findAdapter(adStrategy);
                if (adapter != null && adapter.isReady(adStrategy)) {
                    WMLogUtil.i(WMLogUtil.TAG, "getReadyAdapter isReady true " + adStrategy.getName() + " load Id " + loadId);
                    if (readyListener != null) {
                        readyListener.onAdapterReady(adapter, adStrategy);
                        return;
                    }
                }
            }
        }
        if (readyListener != null) {
            readyListener.onReadyFailed("READY_EMPTY");
        }
    }

    /**
     * Tells the strategy's adapter the bid price through createAdapter, passing false as the first
     * argument. A missing class name returns quietly, and exceptions are only printed.
     */
    @Override
    public void notifyBiddingResult(ADStrategy adStrategy, String ecpm) {

        try {
            WMLogUtil.i("notifyBiddingResult: " + adStrategy.getName());
            String customClassName = AdapterClassResolver.getAdapterClassName(adStrategy);
            if (TextUtils.isEmpty(customClassName)) {
                return;
            }
            WMAdBaseAdapter adapter = createAdapter(adRequest, adStrategy, customClassName, this);
            if (adapter != null) {
                adapter.notifyBiddingResult(false, adStrategy, ecpm);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The click is reported twice, once as an adapter event and once as a point with scene and
     * loadId. The listener is called on the main thread after adInfo has been refreshed for this
     * strategy.
     */
    @Override
    public void adapterDidAdClick(WMAdBaseAdapter adapter, final ADStrategy strategy) {
        reportAdapterEvent("click", adRequest, adapter, strategy, null);
        AdEventReporter.report("click", adRequest, strategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object object) {
                if (object instanceof PointEntityWind) {
                    ((PointEntityWind) object).setScene_id(sceneId);
                    ((PointEntityWind) object).setScene_desc(sceneDesc);
                    ((PointEntityWind) object).setLoad_id(loadId);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshAdInfo(adRequest, strategy);
                if (playListener != null) {
                    playListener.onVideoAdClicked(adInfo);
                }
            }
        });
    }

    /**
     * Takes the adapter back out of the AdapterPool that showAd put it in and clears lastReadyTime
     * before reporting and notifying the close.
     */
    @Override
    public void adapterDidCloseAd(WMAdBaseAdapter adapter, final ADStrategy strategy) {
        reportAdapterEvent("close", adRequest, adapter, strategy, null);
        AdapterPool.getInstance().remove(adapter);
        lastReadyTime = 0;
        AdEventReporter.report("close", adRequest, strategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object object) {
                if (object instanceof PointEntityWind) {
                    ((PointEntityWind) object).setLoad_id(loadId);
                    ((PointEntityWind) object).setScene_id(sceneId);
                    ((PointEntityWind) object).setScene_desc(sceneDesc);
                }
            }
        });

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshAdInfo(adRequest, strategy);
                if (playListener != null) {
                    playListener.onVideoAdClosed(adInfo);
                }

            }
        });
    }

    /**
     * Shared failure path for adapter errors, channel timeouts, frequency limits, missing adapters
     * and init errors. The error is always reported first. During bidding the failure goes to the
     * price callback and returns, so it is not counted towards no-fill.
     */
    @Override
    public void adapterDidFailToLoadAd(final WMAdBaseAdapter adapter, final ADStrategy strategy, WMAdapterError error) {
        WMLogUtil.e("adapterDidFailToLoadAd() called with: strategy = [" + strategy.getName() + "], error = [" + error + "]");
        reportErrorEvent(strategy, "ready", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());

        if (biddingCallback != null) {
            biddingCallback.onPriceFailure(strategy, error);
            return;
        }

        reportAdapterEvent("request_result", adRequest, adapter, strategy, error);
        // Cancels this strategy's pending timeout so a failure that has already been reported is
        // not counted again when the timer fires.
        mainHandler.removeMessages(channelTimeoutWhat, strategy);

        // Keyed by name and placement, so repeated failures of one strategy replace the entry
        // rather than add one. For example, with three strategies, A failing, B timing out and C
        // being frequency-limited gives 3 keys, which equals 3 strategies and triggers no-fill.
        failedErrors.put(strategy.getName() + "-" + strategy.getPlacement_id(), error);

        // Lets the strategy manager move on to its next strategy after this one has failed.
        if (strategyManager != null) {
            strategyManager.handleStrategy(strategy);
        }

        if (failedErrors.keySet().size() == strategies.size()) {
            // No-fill is reported only while still loading. Once the load is ready, reset or
            // playing, further failures are only recorded.
            if (adStatus == AdStatus.AdStatusLoading) {
                lastReadyTime = 0;
                resetLoadState();
                mainHandler.removeMessages(channelTimeoutWhat);
                mainHandler.removeMessages(loadTimeoutWhat);
                // The summary is built before failedErrors is cleared, because buildFailedMessage
                // reads that map.
                WindMillError noFillError = WindMillError.ERROR_AD_NO_FILL;
                noFillError.setMessage(buildFailedMessage());
                failedErrors.clear();
                reportNoFill(strategy, loadId, adRequest, noFillError.getErrorCode());
                notifyLoadFail(noFillError);
                return;
            }
        }
    }

    @Override
    public void adapterDidFailToPlayingAd(WMAdBaseAdapter adapter, ADStrategy strategy, WMAdapterError error) {
        try {
            reportAdapterEvent("request_result", adRequest, adapter, strategy, error);
            WindMillError errorAdPlay = WindMillError.ERROR_AD_PLAY;
            HashMap<String, WMAdapterError> errorMap = new HashMap<>();
            errorMap.put(strategy.getName(), error);
            errorAdPlay.setMessage(JSONSerializer.Serialize(errorMap));
            reportErrorEvent(strategy, "play", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());
            postPlayError(errorAdPlay);
        } catch (Exception ex) {
            WindMillError errorAdPlay = WindMillError.ERROR_AD_PLAY;
            errorAdPlay.setMessage(ex.getMessage());
            postPlayError(errorAdPlay);
            ex.printStackTrace();
        }
    }

    @Override
    public void adapterDidLoadAdSuccessAd(WMAdBaseAdapter adapter, final ADStrategy strategy) {
        WMLogUtil.i("adapterDidLoadAdSuccessAd() called with: strategy = [" + strategy.getName() + "] " + biddingCallback);
        reportAdapterEvent("request_result", adRequest, adapter, strategy, null);
        if (biddingCallback != null) {
            return;
        }
        mainHandler.removeMessages(channelTimeoutWhat, strategy);
        if (adapter != null) {
            // Stamps the strategy as ready with the adapter's own ready time. There is no adapter
            // when the call comes from a path that passes null.
            strategy.setReady(adapter.getAdapterReadyTime());
        }
        AdEventReporter.report("ready", adRequest, strategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object object) {
                if (object instanceof PointEntityWind) {
                    ((PointEntityWind) object).setLoad_id(loadId);
                    if (strategyParams != null) {
                        ((PointEntityWind) object).setLoad_model(String.valueOf(strategyParams.loadModel));
                        ((PointEntityWind) object).setConcurrent_count(String.valueOf(strategyParams.concurrentCount));
                    }
                }
            }
        });

        reportLoadSuccess(adRequest, strategies, strategy, loadId);

        // Any success stops the strategy manager, so no further strategies are started for this
        // load.
        if (strategyManager != null) {
            strategyManager.stop();
        }
        if (readyStrategies != null) {
            // Every success is added, keyed by strategy id, even after the load is already ready,
            // so later successes also become candidates for showAd.
            readyStrategies.put(strategy.getADStrategyID(), strategy);
        }

        // Only the first success while loading notifies: it moves the status to Ready, cancels the
        // whole-load timer and records lastReadyTime. Successes in any other status add to
        // readyStrategies but send no callback.
        if (adStatus == AdStatus.AdStatusReady) {
            WMLogUtil.d("has send notify videoAd load success, don't do again");
        } else if (adStatus == AdStatus.AdStatusLoading) {
            adStatus = AdStatus.AdStatusReady;
            mainHandler.removeMessages(loadTimeoutWhat);
            lastReadyTime = System.currentTimeMillis();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadListener != null) {
                        loadListener.onVideoAdLoadSuccess(placementId);
                    }
                }
            });
        } else {
            WMLogUtil.d("not do videoAd load ad");
        }
    }

    /**
     * A price is forwarded only while a bidding phase is active. Outside that phase it is logged
     * and dropped.
     */
    @Override
    public void adapterDidLoadBiddingPriceSuccess(WMAdBaseAdapter adapter, ADStrategy strategy, String ecpm) {
        WMLogUtil.i("adapterDidLoadBiddingPriceSuccess() called with: strategy = [" + strategy.getName() + "], price = [" + ecpm + "]");
        if (biddingCallback != null) {
            biddingCallback.onPriceSuccess(strategy, ecpm);
        }
    }

    /**
     * Refreshes adInfo for the strategy on the main thread before telling the listener that
     * playback has ended.
     */
    @Override
    public void adapterDidPlayEndAd(WMAdBaseAdapter adapter, final ADStrategy strategy) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshAdInfo(adRequest, strategy);
                if (playListener != null) {
                    playListener.onVideoAdPlayEnd(adInfo);
                }
            }
        });
    }

    /**
     * Only a verified reward is reported and sent to the server callback. The listener is notified
     * either way, with a WMRewardInfo holding the verify flag, the current loadId and the
     * request's user id.
     */
    @Override
    public void adapterDidRewardAd(WMAdBaseAdapter adapter, final ADStrategy adStrategy, final boolean verify) {
        WMLogUtil.d("adapterDidRewardAd() called with: strategy = [" + adStrategy.getName() + "], isReward = [" + verify + "]");
        if (verify) {
            AdEventReporter.report("reward", adRequest, adStrategy, new AdEventReporter.EventCallback() {
                @Override
                public void onPointCreated(Object object) {
                    if (object instanceof PointEntityWind) {
                        ((PointEntityWind) object).setScene_id(sceneId);
                        ((PointEntityWind) object).setScene_desc(sceneDesc);
                        ((PointEntityWind) object).setLoad_id(loadId);
                    }
                }
            });
            reportRewardCallback(adStrategy);
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshAdInfo(adRequest, adStrategy);
                if (playListener != null) {
                    WMRewardInfo rewardInfo = new WMRewardInfo(verify, loadId, adRequest.getUserId());
                    playListener.onVideoAdReward(adInfo, rewardInfo);
                }
            }
        });
    }

    /**
     * Skip events produce no report and no listener call.
     */
    @Override
    public void adapterDidSkipAd(WMAdBaseAdapter adapter, ADStrategy strategy) {


    }

    /**
     * Records a frequency entry for this channel and placement, which later frequency checks can
     * use. The strategy is removed from readyStrategies so it is not offered again. Start builds
     * adInfo fresh, while the later play events only refresh it.
     */
    @Override
    public void adapterDidStartPlayingAd(WMAdBaseAdapter adapter, final ADStrategy strategy) {
        reportAdapterEvent("impression", adRequest, adapter, strategy, null);
        FrequencyController.getInstance().addFreEntity(new FreEntity(strategy.getChannel_id(), strategy.getPlacement_id()));

        if (readyStrategies.containsKey(strategy.getADStrategyID())) {
            readyStrategies.remove(strategy.getADStrategyID());
        }
        reportEvent("start", strategy);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                buildAdInfo(adRequest, strategy);
                if (playListener != null) {
                    playListener.onVideoAdPlayStart(adInfo);
                }

            }
        });
    }

    /**
     * Returns null when the status is not Ready, when nothing is ready, or on an exception.
     * Otherwise it returns one AdInfo per unexpired ready strategy, which can be an empty list if
     * all of them have expired.
     */
    public List<AdInfo> getReadyAdInfoList() {
        try {
            if (adStatus != AdStatus.AdStatusReady) {
                return null;
            }
            if (readyStrategies == null || readyStrategies.size() <= 0) {
                return null;
            }
            List<AdInfo> adInfoList = new ArrayList<>();
            for (Map.Entry<String, ADStrategy> entry : readyStrategies.entrySet()) {
                ADStrategy strategy = entry.getValue();
                if (!strategy.isExpired()) {
                    AdInfo adInfo = new AdInfo(strategy);
                    adInfo.fillData(this.adRequest);
                    adInfoList.add(adInfo);
                }
            }
            return adInfoList;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Order matters here. The status becomes Loading and the per-placement timeout is scheduled
     * before startLoad, so the timer also covers fetching strategies. Old failures and strategies
     * are cleared so the no-fill count starts at zero.
     */
    public void startLoading(WindMillAdRequest request, final boolean isAutoLoad) {
        adStatus = AdStatus.AdStatusLoading;
        ClientMetadata.setUserId(request.getUserId());
        long loadTimeoutMillis = ConfigManager.getInstance().getLoadTimeoutMillis(request.getPlacementId());
        mainHandler.sendMessageDelayed(Message.obtain(mainHandler, loadTimeoutWhat), loadTimeoutMillis);
        failedErrors.clear();
        strategies.clear();
        lastReadyTime = 0;
        autoLoad = isAutoLoad;
        startLoad(request);
    }

    /**
     * Every failure path here, whether no class name, a null adapter or an exception, reports to
     * biddingCallback. A successful start gives no immediate result; the price comes later through
     * the adapter callbacks.
     */
    public void loadBiddingPrice(ADStrategy strategy) {
        try {
            WMLogUtil.i("adapterLoadBiddingPrice: " + strategy.getName());
            String customClassName = AdapterClassResolver.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(customClassName)) {
                if (biddingCallback != null) {
                    biddingCallback.onPriceFailure(strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),
                            WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                }
                return;
            }
            final WMAdBaseAdapter adapter = createAdapter(adRequest, strategy, customClassName, this);
            if (adapter != null) {
                reportLoadEvent(strategy);
                adRequest.setLoadId(loadId);
                strategy.setSig_load_id(loadId);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.loadInnerAd(WindMillAd.sharedAds().getActivity(), null, adRequest, strategy, true);
                    }
                });
            } else {
                if (biddingCallback != null) {
                    biddingCallback.onPriceFailure(strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),
                            WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                }
            }
        } catch (Throwable throwable) {
            if (biddingCallback != null) {
                biddingCallback.onPriceFailure(strategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), throwable.getMessage()));
            }
        }
    }

    /**
     * Returns to None and clears readiness on every known strategy and on the ready map, so
     * neither isAdReady nor showAd can pick up anything from this load.
     */
    protected void resetLoadState() {
        adStatus = AdStatus.AdStatusNone;
        readyStrategies.clear();
        lastReadyTime = 0;
        if (strategies != null) {
            for (ADStrategy adStrategy : strategies) {
                adStrategy.resetReady();
            }
        }
    }

    /**
     * Marks the strategy as loaded before anything else, even when the load then fails. Returns
     * true when an adapter was reused or a channel load was started. Returns false after routing a
     * failure through adapterDidFailToLoadAd.
     */
    public boolean initAndLoadAdapter(ADStrategy adStrategy) {
        try {
            adStrategy.setLoaded(true);
            WMLogUtil.i("adapterInitAndLoad: " + adStrategy.getName());
            String customClassName = AdapterClassResolver.getAdapterClassName(adStrategy);
            if (TextUtils.isEmpty(customClassName)) {
                adapterDidFailToLoadAd(null, adStrategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),
                        WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return false;
            }
            WMAdBaseAdapter adapter = createAdapter(adRequest, adStrategy, customClassName, this);
            if (adapter != null) {
                WMAdapterError initError = checkAdapter(adapter, adStrategy);
                if (initError != null) {
                    adapterDidFailToLoadAd(adapter, adStrategy, initError);
                    return false;
                }
                adRequest.setLoadId(loadId);
                adStrategy.setSig_load_id(loadId);
                reportLoadEvent(adStrategy);

                reportAdapterLoad(adRequest, adapter, adStrategy, loadId);

                reportAdapterEvent("request", adRequest, adapter, adStrategy, null);

                // Expiry applies only when expired_time is positive. For example, an expired_time
                // of 60000 with the adapter ready 90000 ms ago gives 90000 > 60000, so
                // readyExpired is true; an expired_time of 0 never expires.
                boolean readyExpired = adStrategy.getExpired_time() > 0 && (System.currentTimeMillis() - adapter.getAdapterReadyTime()) > adStrategy.getExpired_time();
                WMLogUtil.i(WMLogUtil.TAG, (System.currentTimeMillis() - adapter.getAdapterReadyTime()) + "------------adapterInitAndLoad---------" + adStrategy.getExpired_time());

                // For strategies with hb 1 and bid_type 1, a loaded but expired adapter is a
                // failure, a loaded and fresh one is reused, and one that is not loaded falls
                // through to a new channel load.
                if (adStrategy.getHb() == 1 && adStrategy.getBid_type() == 1) {
                    if (adapter.isLoadSuccess()) {
                        if (readyExpired) {
                            //hb已过期
                            adapterDidFailToLoadAd(adapter, adStrategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), "HB广告源加载后虽然处于Ready状态,但是已过期"));
                            return false;
                        } else {
                            WMLogUtil.i("HB广告源Load复用已经ready的adapter:" + adStrategy.getName() + ":" + adStrategy.getPlacement_id());
                            adapterDidLoadAdSuccessAd(adapter, adStrategy);
                            return true;
                        }
                    } else {
                        WMLogUtil.i("HB广告源加载后但是不是Ready状态:" + adStrategy.getName() + ":" + adStrategy.getPlacement_id());
                    }
                } else {
                    // Every other strategy reuses a loaded, fresh adapter. When the adapter is
                    // expired or not loaded, it falls through and loads again.
                    if (adapter.isLoadSuccess() && !readyExpired) {
                        WMLogUtil.i("Load复用已经ready的adapter:" + adStrategy.getName() + ":" + adStrategy.getPlacement_id());
                        adapterDidLoadAdSuccessAd(adapter, adStrategy);
                        return true;
                    }
                }
                startChannelLoad(adStrategy, adapter);
                return true;
            } else {
                adapterDidFailToLoadAd(null, adStrategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),
                        WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }
        } catch (Throwable throwable) {
            adapterDidFailToLoadAd(null, adStrategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), throwable.getMessage()));
        }
        return false;
    }

    /**
     * Applies the same test as findReadyAdapter: status Ready and at least one unexpired ready
     * strategy whose adapter says isReady. Any exception yields false.
     */
    public boolean isAdReady() {
        try {
            if (adStatus != AdStatus.AdStatusReady) {
                return false;
            }
            for (ADStrategy adStrategy : strategies) {
                WMLogUtil.d(WMLogUtil.TAG, adStrategy.getName() + "---------isReady(isExpired)----------" + adStrategy.isExpired());
                if (readyStrategies.containsValue(adStrategy) && !adStrategy.isExpired()) {
                    WMAdBaseAdapter adapter = findAdapter(adStrategy);
                    if (adapter != null && adapter.isReady(adStrategy)) {
                        WMLogUtil.i(WMLogUtil.TAG, "isReady true " + adStrategy.getName() + " load Id " + loadId);
                        return true;
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * Drops every pending timeout and posted callback, removes each strategy's adapter from the
     * pool and destroys it, and clears both listeners so no late callback reaches the caller.
     */
    public void destroy() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (strategies != null) {
            for (ADStrategy adStrategy : strategies) {
                WMAdBaseAdapter adAdapter = findAdapter(adStrategy);
                if (adAdapter != null) {
                    WMLogUtil.i("controller destroy adAdapter " + adAdapter.getClass().getSimpleName());
                    AdapterPool.getInstance().remove(adAdapter);
                    adAdapter.destroy();
                }
            }
        }
        loadListener = null;
        playListener = null;
        releaseResources();


    }

    /**
     * Result of findReadyAdapter. Exactly one method is called per lookup, and errorType is one of
     * the string codes that showAd switches on.
     */
    interface ReadyAdapterCallback {
        void onAdapterReady(WMAdBaseAdapter adapter, ADStrategy adStrategy);

        void onReadyFailed(String errorType);
    }

    /**
     * Playback events for the ad shown by showAd. The ad callbacks get adInfo refreshed for the
     * strategy, and play errors get the placementId.
     */
    public interface PlayListener {
        void onVideoAdClicked(AdInfo adInfo);

        void onVideoAdClosed(AdInfo adInfo);

        void onVideoAdPlayError(WindMillError error, String pid);

        void onVideoAdPlayEnd(AdInfo adInfo);

        void onVideoAdPlayStart(AdInfo adInfo);

        void onVideoAdReward(AdInfo adInfo, WMRewardInfo info);
    }
}
