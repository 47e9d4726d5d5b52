/*
 * Runs one splash ad placement from load to close. loadAd filters the request, beginLoad arms an
 * overall timeout and asks a StrategyManager for strategies, and each strategy that passes the
 * frequency check gets an adapter that loads on the main-thread handler under its own channel
 * timeout. Adapters answer through the WMAdConnector callbacks, which record ready strategies and
 * count failures to choose between the next strategy and a no-fill error. adStatus gates those
 * callbacks so only the first success is announced. With autoShow set, the first ready ad shows at
 * once; loadAdOnly clears it for showWhenReady, and resetState destroys every strategy's adapter.
 */
package com.velrilio.sdk.loader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czhj.sdk.common.ClientMetadata;
import com.czhj.sdk.common.json.JSONSerializer;
import com.czhj.sdk.common.models.AdStatus;
import com.czhj.sdk.common.utils.Dips;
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
import com.velrilio.sdk.splash.IWMSplashEyeAd;
import com.velrilio.sdk.splash.WMSplashAdRequest;
import com.velrilio.sdk.strategy.ConfigManager;
import com.velrilio.sdk.strategy.FrequencyController;
import com.velrilio.sdk.strategy.StrategyManager;
import com.velrilio.sdk.strategy.StrategyParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SplashAdController extends AdLoaderBase implements WMAdConnector {

    private WMSplashAdRequest request;
    private SplashAdListener listener;
    private Activity activity;
    /**
     * requestStrategies sets a fresh UUID here on each load cycle. It is then stamped onto the
     * request, onto each strategy that gets loaded and onto every reported point.
     */
    private String loadId = "";
    /**
     * When true, adapterDidLoadAdSuccessAd calls showSplash as soon as the ad is ready. loadAdOnly
     * clears it and resetState sets it back. Load points report it as load_type "0" when true and
     * "1" when false.
     */
    private boolean autoShow = true;
    /**
     * Host view passed to adapter loads. A null argument to beginLoad or showWhenReady keeps the
     * previous value. If it is still null at show time, attachLayout replaces it with the decor
     * view.
     */
    private ViewGroup container;
    /**
     * Overlay that holds the ad. It stays INVISIBLE until showSplash makes it visible, and
     * resetState sets it to GONE unless auto-hide is disabled for a caller-supplied container.
     */
    private RelativeLayout rootLayout;
    /**
     * Guard read by notifyLoadFailed. It is set inside the posted listener call and cleared again
     * by loadAd and resetState.
     */
    private boolean loadFailed = false;
    /**
     * Per-placement value from ConfigManager. It sets the overall timer, and each loaded strategy
     * receives it as the "load_timeout" option.
     */
    private int loadTimeoutSeconds;
    /**
     * Message code for the overall load timer. It is removed on the first success, when every
     * strategy has failed, and in notifyLoadFailed.
     */
    private final int timeoutWhat = 1000;
    /**
     * The message carries the strategy as obj, so removeMessages(what, strategy) cancels only that
     * strategy's timer and leaves the others running.
     */
    private final int channelTimeoutWhat = 2000;//splash也加了渠道超时，如果策略中渠道超时为0，则用默认设置的
    /**
     * In milliseconds, whereas a strategy's channel_timeout is in seconds.
     */
    private long defaultChannelTimeout = 3000;
    private StrategyManager strategyManager;
    /**
     * Non-null while the StrategyManager is collecting bid prices. While it is set, adapter
     * failures go only to its onPriceFailure, and a load success is only reported, not treated as
     * ready.
     */
    private StrategyManager.PriceCallback biddingCallback;
    private RelativeLayout adContainer;
    /**
     * True when this controller placed its own overlay on the decor view. resetState then hides
     * rootLayout even if auto-hide is disabled.
     */
    private boolean layoutAttached = false;
    private boolean disableAutoHide;
    /**
     * Keyed "name-placementId", so a second failure of the same strategy overwrites its entry
     * instead of counting again. When its size reaches strategies.size(), the load ends as no
     * fill.
     */
    private Map<String, WMAdapterError> loadErrors;

    private TextView titleText;
    private TextView descText;
    private ImageView iconView;
    /**
     * Set to 1 when the request has no app description. That shrinks the logo from 80 dp to 60 dp
     * and leaves out the description line.
     */
    private int noDescription;

    /**
     * Wall-clock millis of the transition to Ready, or 0 when no ready ad is held. loadAdOnly
     * compares its age against the ready-expiry setting.
     */
    private long readyTime;

    /**
     * disableAutoHide is read from the request once, here. strategies and readyStrategies are
     * inherited fields, and they must be non-null before any callback iterates or clears them.
     */
    public SplashAdController(Activity activity, WMSplashAdRequest request, SplashAdListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
        this.disableAutoHide = request.isDisableAutoHideAd();
        this.strategies = new ArrayList<>();
        this.loadErrors = new HashMap<>();
        this.readyStrategies = new HashMap<>();
        this.readyTime = 0;
    }

    /**
     * Bound to the main looper, so both timer messages and every posted adapter load, show and
     * listener call run on the UI thread in posting order.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Before giving up on the overall timeout, one strategy from findLoadableStrategy
                // gets a last try. If tryLoadAdapter starts or reuses an adapter, the handler
                // returns and the load goes on with that strategy alone.
                case timeoutWhat:
                    WMLogUtil.e("splash load timeout");
                    ADStrategy adStrategy = findLoadableStrategy();
                    if (adStrategy != null) {
                        if (tryLoadAdapter(adStrategy)) {
                            return;
                        }
                    }
                    reportLoadError(null, "ready", WindMillError.ERROR_LOAD_AD_TIME_OUT.getErrorCode(), "", WindMillError.ERROR_LOAD_AD_TIME_OUT.getMessage());
                    // Close status makes later adapter success or failure callbacks return early,
                    // so a result that arrives after the timeout cannot announce a load.
                    adStatus = AdStatus.AdStatusClose;
                    if (strategyManager != null) {
                        strategyManager.stop();
                    }
                    reportLoadTimeout(request, strategies, loadId);
                    notifyLoadFailed(WindMillError.ERROR_LOAD_AD_TIME_OUT, request.getPlacementId());
                    break;
                case channelTimeoutWhat:
                    try {
                        // obj is the strategy queued in startAdapterLoad. The timeout goes through
                        // the normal failure path, so it counts in loadErrors and can move on to
                        // the next strategy or end in no fill.
                        if (msg.obj instanceof ADStrategy) {
                            ADStrategy strategy = (ADStrategy) msg.obj;
                            WMAdapterError error = new WMAdapterError(WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(), WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                            adapterDidFailToLoadAd(null, strategy, error);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Returns the host application's own icon, which serves as the default logo on the bottom bar.
     */
    private Drawable loadAppIcon(final Context context) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadIcon(pm);
    }

    /**
     * Builds the branded overlay on the decor view. adContainer fills the space above a white
     * bottom bar 100 dp high, and the bar centers the app icon beside a title and an optional
     * description. The overlay starts invisible; showSplash reveals it.
     */
    private void buildSplashLayout(final Activity context) {

        layoutAttached = true;
        rootLayout = new RelativeLayout(context);
        rootLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams rootLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Adding to the decor view makes the overlay cover the whole window, whatever container
        // the caller passed.
        ViewGroup decorView = (ViewGroup) context.getWindow().getDecorView();   // activity's root View
        decorView.addView(rootLayout, rootLayoutParam);

        RelativeLayout splashBottomContainer = new RelativeLayout(context);
        // Generated ids let the RelativeLayout rules below (ABOVE, RIGHT_OF) refer to sibling
        // views. The bottom container's id must exist before the ABOVE rule uses it.
        splashBottomContainer.setId(ClientMetadata.generateViewId());

        adContainer = new RelativeLayout(context);
        adContainer.setId(ClientMetadata.generateViewId());
        RelativeLayout.LayoutParams adContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adContainerParams.addRule(RelativeLayout.ABOVE, splashBottomContainer.getId());

        splashBottomContainer.setBackgroundColor(Color.WHITE);
        //内容布局
        float logo_size = 80;
        // Example: a title with an empty description gives a 60 dp icon and the title only; with a
        // description the icon is 80 dp and both lines show.
        if (TextUtils.isEmpty(request.getAppDesc())) {
            noDescription = 1;
            logo_size = 60;
        }
        RelativeLayout logoRl = new RelativeLayout(context);
        addIconView(logoRl, logo_size);

        LinearLayout infoContainer = new LinearLayout(context);
        infoContainer.setOrientation(LinearLayout.VERTICAL);
        addTitleView(infoContainer, request.getAppTitle());
        // This 10 dp value serves both as the gap above the description and as the left margin
        // between the icon and the text block.
        int descTopMargin = Dips.asIntPixels(10, context);
        final String appDesc = request.getAppDesc();
        if (noDescription != 1) {
            addDescView(infoContainer, appDesc, descTopMargin);
        }
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoParams.leftMargin = descTopMargin;
        // iconView is created by addIconView just above, so that call must come before these rules
        // read its id.
        infoParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        infoParams.addRule(RelativeLayout.CENTER_VERTICAL, iconView.getId());
        logoRl.addView(infoContainer, infoParams);

        RelativeLayout.LayoutParams logoRlLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                Dips.dipsToIntPixels(logo_size, context));
        logoRlLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        splashBottomContainer.addView(logoRl, logoRlLp);

        // The ad container goes in before the bottom bar. Its ABOVE rule points at the bar, so the
        // ad area ends where the 100 dp bar begins.
        rootLayout.addView(adContainer, adContainerParams);

        //添加底部内容
        RelativeLayout.LayoutParams bottomLpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dips.dipsToIntPixels(100, activity));
        // The bar is pinned to the bottom of the root layout at a fixed 100 dp height.
        bottomLpParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(splashBottomContainer, bottomLpParams);

    }

    /**
     * Single-line title at 25sp, at most 10 ems wide and ellipsized at the end. Its id is
     * generated so other views can anchor to it.
     */
    private void addTitleView(LinearLayout infoContainer, String appTitle) {
        titleText = new TextView(activity);
        titleText.setText(appTitle);
        titleText.setId(ClientMetadata.generateViewId());
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(Color.parseColor("#535353"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        titleText.setMaxEms(10);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine();
        titleText.setPadding(0, 0, 0, 0);
        // Turning off font padding lets the title sit flush inside the vertical text block.
        titleText.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        infoContainer.addView(titleText, textLp);
    }

    /**
     * Smaller grey single line, at most 20 ems, placed descTopMargin below the title. It is only
     * called when the description is non-empty.
     */
    private void addDescView(LinearLayout infoContainer, String appDesc, int descTopMargin) {
        descText = new TextView(activity);
        descText.setText(appDesc);
        descText.setGravity(Gravity.CENTER);
        descText.setTextColor(Color.parseColor("#aaaaaa"));
        descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        descText.setMaxEms(20);
        descText.setEllipsize(TextUtils.TruncateAt.END);
        descText.setSingleLine();
        descText.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.topMargin = descTopMargin;
        textLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        infoContainer.addView(descText, textLp);
    }

    /**
     * Square icon logo_size dp on each side, centered vertically in the logo row. If the app icon
     * cannot be loaded, the ImageView stays empty.
     */
    private void addIconView(RelativeLayout logoRl, float logo_size) {
        iconView = new ImageView(activity);
        iconView.setId(ClientMetadata.generateViewId());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable defaultAppIcon = loadAppIcon(activity);
        if (defaultAppIcon != null) {
            iconView.setImageDrawable(defaultAppIcon);
        }

        RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(Dips.dipsToIntPixels(logo_size, activity), Dips.dipsToIntPixels(logo_size, activity));
        iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
        logoRl.addView(iconView, iconLp);
    }

    /**
     * Reports a failure once per cycle. It cancels the overall timer and posts the listener call
     * to the main thread. resetState then runs at once, before that posted call, so adapters are
     * already destroyed when the listener hears of the failure.
     */
    private void notifyLoadFailed(final WindMillError error, final String placementId) {

        WMLogUtil.e("onSplashError: " + error + " :placementId: " + placementId);
        if (loadFailed) {
            return;
        }
        handler.removeMessages(timeoutWhat);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    loadFailed = true;
                    listener.onSplashAdFailToLoad(error, placementId);
                }
            }
        });
        resetState();
    }

    /**
     * Arms this strategy's channel timer, registers the adapter in AdapterPool (resetState later
     * removes it from there) and posts the actual load. Example: channel_timeout 5 gives a 5000 ms
     * timer, and 0 gives the 3000 ms default.
     */
    private void startAdapterLoad(final ADStrategy strategy, final WMAdBaseAdapter adapter) {
        // Clears any earlier timer for the same strategy, so loading it again cannot leave two
        // timers pending.
        handler.removeMessages(channelTimeoutWhat, strategy);
        Message message = Message.obtain(handler, channelTimeoutWhat, strategy);
        if (strategy.getChannel_timeout() != 0) {
            handler.sendMessageDelayed(message, strategy.getChannel_timeout() * 1000);
        } else {
            handler.sendMessageDelayed(message, defaultChannelTimeout);
        }

        AdapterPool.getInstance().add(adapter);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The false flag marks a normal load; loadBiddingPrice passes true for its
                // price-only load.
                adapter.loadInnerAd(activity, container, request, strategy, false);
            }
        });
    }

    /**
     * where names the phase the error belongs to ("ready", "play" or "load" in this class). Every
     * point is stamped with the current loadId.
     */
    private void reportLoadError(ADStrategy strategy, String where, int errorCode, String externalCode, String errorMessage) {
        AdEventReporter.report("error", where, request, strategy, errorCode, externalCode, errorMessage, new AdEventReporter.EventCallback() {

            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind) {
                    ((PointEntityWind) point).setLoad_id(loadId);
                }
            }
        });
    }

    /**
     * Besides loadId, the point carries the strategy's ecpm and play index. Load model and
     * concurrent count are added only once onStrategiesReady has supplied params.
     */
    private void reportEvent(String event, final ADStrategy strategy) {
        AdEventReporter.report(event, request, strategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind entity = (PointEntityWind) point;
                    entity.setLoad_id(loadId);
                    entity.setEcpm(String.valueOf(strategy.getEcpm()));
                    entity.setSub_category(String.valueOf(strategy.getPlayIndex()));
                    if (strategyParams != null) {
                        ((PointEntityWind) point).setLoad_model(String.valueOf(strategyParams.loadModel));
                        ((PointEntityWind) point).setConcurrent_count(String.valueOf(strategyParams.concurrentCount));
                    }
                }
            }
        });
    }

    /**
     * Starts one load cycle. The overall timer is armed first, then all per-cycle state is
     * cleared, then strategies are requested. Example: a configured timeout of 5 fires timeoutWhat
     * after 5000 ms.
     */
    private void beginLoad(ViewGroup container) {
        if (container != null) {
            this.container = container;
        }
        this.adStatus = AdStatus.AdStatusLoading;
        ClientMetadata.setUserId(request.getUserId());
        loadTimeoutSeconds = ConfigManager.getInstance().getIntParam(request.getPlacementId());
        handler.removeMessages(timeoutWhat);
        // Multiplying by 1000L does the arithmetic in long, so a large configured seconds value
        // cannot overflow int.
        handler.sendEmptyMessageDelayed(timeoutWhat, loadTimeoutSeconds * 1000L);
        strategies.clear();
        readyStrategies.clear();
        loadErrors.clear();
        readyTime = 0;
        requestStrategies();
    }

    /**
     * Load point for one strategy. It also records privacy flags in inverted form: is_minor is "1"
     * when the user is not an adult, and is_unpersonalized is "1" when personalized ads are off.
     */
    private void reportLoadPoint(final ADStrategy strategy) {
        AdEventReporter.report("load", request, strategy, new AdEventReporter.EventCallback() {

            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind) {
                    ((PointEntityWind) point).setLoad_id(loadId);
                    ((PointEntityWind) point).setLoad_type(autoShow ? "0" : "1");
                    ((PointEntityWind) point).setIs_out_sdk("1");
                    if (strategyParams != null) {
                        ((PointEntityWind) point).setLoad_model(String.valueOf(strategyParams.loadModel));
                        ((PointEntityWind) point).setConcurrent_count(String.valueOf(strategyParams.concurrentCount));
                    }
                    //是否 获取未成年，个性化
                    Map<String, String> options = new HashMap<>();
                    options.put("is_minor", PrivacyConfig.getInstance().isAdult() ? "0" : "1");
                    options.put("is_unpersonalized", PrivacyConfig.getInstance().isPersonalizedAdvertisingOn() ? "0" : "1");
                    ((PointEntityWind) point).setOptions(options);
                }
            }
        });
    }

    /**
     * Returns true only when an adapter load was started or an already-loaded adapter was reused.
     * Every false path first reports the failure through adapterDidFailToLoadAd, which counts it
     * in loadErrors.
     */
    private boolean tryLoadAdapter(final ADStrategy strategy) {
        try {
            // The strategy is marked loaded before any step that can fail, so a strategy whose
            // adapter is missing is still marked.
            strategy.setLoaded(true);
            String adapterClassName = AdapterClassResolver.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterClassName)) {
                adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return false;
            }
            final WMAdBaseAdapter adapter = createAdapter(request, strategy, adapterClassName, this);
            if (adapter != null) {
                // A non-null error from checkAdapter rejects the adapter before anything is
                // reported or loaded.
                WMAdapterError error = checkAdapter(adapter, strategy);
                if (error != null) {
                    adapterDidFailToLoadAd(adapter, strategy, error);
                    return false;
                }
                request.setLoadId(loadId);
                strategy.setSig_load_id(loadId);
                strategy.getOptions().put("load_timeout", loadTimeoutSeconds);
                reportLoadPoint(strategy);
                reportAdapterLoad(request, adapter, strategy, loadId);
                reportAdapterEvent("request", request, adapter, strategy, null);
                //已经load成功的广告复用
                if (strategy.getHb() == 1 && strategy.getBid_type() == 1 && adapter.isLoadSuccess()) {
                    WMLogUtil.i("Load复用已经Load成功的的adapter:" + strategy.getName() + ":" + strategy.getPlacement_id());
                    adapterDidLoadAdSuccessAd(adapter, strategy);
                    return true;
                }
                startAdapterLoad(strategy, adapter);
                return true;
            } else {
                adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }

        } catch (Throwable e) {
            // Any throwable becomes an ERROR_AD_REQUEST failure whose message is the exception
            // message.
            adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
        }
        return false;
    }

    /**
     * Shows the first ready strategy found by getReadyStrategy. If none has an adapter, the show
     * fails with ERROR_AD_NOT_READY, which also resets state. Otherwise the overlay is attached
     * and made visible, the ready mark is consumed and the adapter's show call is posted.
     */
    private void showSplash() {
        //重置loadView附着标识
        layoutAttached = false;
        final ADStrategy strategy = getReadyStrategy();
        final WMAdBaseAdapter adapter = findAdapter(strategy);
        if (adapter == null) {
            reportLoadError(null, "play", WindMillError.ERROR_AD_NOT_READY.getErrorCode(), "", WindMillError.ERROR_AD_NOT_READY.getMessage());
            notifyLoadFailed(WindMillError.ERROR_AD_NOT_READY, request.getPlacementId());
            return;
        }

        // Full screen is applied when the branded layout with a title is used, or when there is no
        // host container and the ad will cover the decor view.
        if (!TextUtils.isEmpty(request.getAppTitle()) || this.container == null) {
            applyFullScreen();
        }
        attachLayout();

        if (rootLayout != null) {
            rootLayout.setVisibility(View.VISIBLE);
        }
        // With readyTime at 0, the age computed in loadAdOnly equals the current epoch millis, so
        // a later loadAdOnly does not treat this consumed ad as fresh.
        strategy.resetReady();
        readyTime = 0;

        reportEvent("vopen", strategy);

        handler.post(new Runnable() {
            @Override
            public void run() {
                //有底部应用信息布局时，广告显示在其上方的容器中
                if (adContainer != null) {
                    adapter.showInnerAd(activity, adContainer, strategy);
                } else {
                    adapter.showInnerAd(activity, rootLayout, strategy);
                }
            }
        });
        // Playing is set before the posted show runs, so load callbacks that arrive meanwhile see
        // a status other than Loading and return early.
        this.adStatus = AdStatus.AdStatusPlaying;
    }

    /**
     * Each call starts a new loadId. The StrategyManager is created on first use and kept for
     * later loads, and its callbacks bridge strategy selection and bidding into this controller.
     */
    private void requestStrategies() {
        this.loadId = UUID.randomUUID().toString();
        request.setLoadId(loadId);
        onLoadRequest(request);
        if (strategyManager == null) {
            //策略加载
            strategyManager = new StrategyManager(new StrategyManager.StrategyCallback() {
                @Override
                public void onStrategyError(WindMillError error, String placementId) {
                    // Any pending price collection is abandoned before the strategy error is
                    // reported as a load failure.
                    if (biddingCallback != null) {
                        biddingCallback = null;
                    }
                    notifyLoadFailed(error, request.getPlacementId());
                }

                @Override
                public void requestPrice(ADStrategy adStrategy, StrategyManager.PriceCallback priceCallback) {
                    // From here until onStrategiesReady or onStrategyError clears it, adapter
                    // results count as price answers, not as loads.
                    biddingCallback = priceCallback;
                    loadBiddingPrice(adStrategy);
                }

                @Override
                public void reportPrice(ADStrategy adStrategy, String ecpm) {
                    notifyBiddingResult(adStrategy, ecpm);
                }

                @Override
                public void onStrategiesReady(List<ADStrategy> strategies, StrategyParams params) {
                    // Bidding is over once strategies are ready. The ordered list replaces the
                    // current one and becomes the denominator for the no-fill count.
                    if (biddingCallback != null) {
                        biddingCallback = null;
                    }
                    SplashAdController.this.strategies = strategies;
                    strategyParams = params;
                }

                @Override
                public void onFrequencyPassed(ADStrategy strategy) {
                    WMLogUtil.i(WMLogUtil.TAG, "---------adapterLoadPassFilter-------" + strategy.getName());
                    // The return value is ignored; failures have already gone through
                    // adapterDidFailToLoadAd.
                    tryLoadAdapter(strategy);
                }

                @Override
                public void onFrequencyLimited(ADStrategy strategy) {
                    // A frequency-limited strategy counts as a failed strategy, so it still moves
                    // the cycle toward the next strategy or no fill.
                    adapterDidFailToLoadAd(null, strategy,
                            new WMAdapterError(WindMillError.ERROR_AD_LOAD_FRE_FILTER.getErrorCode(),
                                    WindMillError.ERROR_AD_LOAD_FRE_FILTER.getMessage()));
                }

                @Override
                public Map<String, String> buildHeaderOptions(ADStrategy adStrategy) {
                    // Returns the adapter's bid token map, or null when no adapter can be made.
                    return loadBidToken(adStrategy);
                }
            });
        }
        strategyManager.load(request, 2);
    }

    /**
     * With an app title, the branded layout is built on the decor view. Otherwise a plain
     * invisible overlay goes into the caller's container, or into the decor view if there is none.
     */
    private void attachLayout() {
        if (!TextUtils.isEmpty(request.getAppTitle())) {
            buildSplashLayout(activity);
        } else {
            // The decor view is stored as container, so later adapter loads that pass a null
            // container reuse it.
            if (this.container == null) {
                this.layoutAttached = true;
                this.container = (ViewGroup) activity.getWindow().getDecorView();
            }

            rootLayout = new RelativeLayout(activity);
            rootLayout.setVisibility(View.INVISIBLE);
            rootLayout.setId(ClientMetadata.generateViewId());
            RelativeLayout.LayoutParams rootLayoutLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(rootLayout, rootLayoutLp);
        }
    }

    /**
     * On KITKAT and later this hides the navigation bar in immersive mode and sets the fullscreen
     * flag; older versions are left unchanged.
     */
    private void applyFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.setAttributes(attributes);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Builds a JSON array with one single-entry object per failed strategy, such as [{"A-p1":
     * "<error>"}]. Entry order follows HashMap iteration.
     */
    private String buildLoadErrorJson() {
        List<Map<String, String>> loadErrorList = new ArrayList<>();
        for (String key : loadErrors.keySet()) {
            Map<String, String> errorMap = new HashMap<>();
            errorMap.put(key, loadErrors.get(key).toString());
            loadErrorList.add(errorMap);
        }
        return JSONSerializer.Serialize(loadErrorList);
    }

    /**
     * Ends a cycle: status goes back to None, autoShow becomes true and the guard is cleared. Each
     * strategy's ready mark is cleared and its adapter is removed from AdapterPool and destroyed,
     * then base resources are released.
     */
    private void resetState() {
        readyTime = 0;
        this.adStatus = AdStatus.AdStatusNone;
        this.autoShow = true;
        loadFailed = false;
        // The condition governs the nested if. Example: auto-hide disabled with a caller container
        // leaves rootLayout visible; auto-hide disabled with the overlay on the decor view still
        // hides it.
        if (!disableAutoHide || layoutAttached)
            if (rootLayout != null) {
                rootLayout.setVisibility(View.GONE);
            }

        if (this.strategies != null) {
            for (ADStrategy strategy : this.strategies) {
                strategy.resetReady();
                WMAdBaseAdapter adAdapter = findAdapter(strategy);
                if (adAdapter != null) {
                    WMLogUtil.i(WMLogUtil.TAG, "controller destroy adAdapter destroy:" + adAdapter.getClass().getSimpleName());
                    AdapterPool.getInstance().remove(adAdapter);
                    adAdapter.destroy();
                }//销毁全部adapter
            }
        }
        releaseResources();
    }

    /**
     * Resolves the adapter class and asks a created adapter for its bid token map. It returns null
     * for an empty class name, a null adapter or any throwable.
     */
    public Map<String, String> loadBidToken(ADStrategy adStrategy) {
        try {
            WMLogUtil.i("adapterLoadBidToken: " + adStrategy.getName());
            String adapterClassName = AdapterClassResolver.getAdapterClassName(adStrategy);
            if (TextUtils.isEmpty(adapterClassName)) {
                return null;
            } else {
                WMAdBaseAdapter adapter = createAdapter(request, adStrategy, adapterClassName, this);
                if (adapter != null) {
                    request.setLoadId(loadId);
                    adStrategy.setSig_load_id(loadId);
                    return adapter.loadBidding(activity, request, adStrategy);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public void loadAd(ViewGroup container) {
        // Cleared first so that a failure guard left from an earlier cycle cannot swallow this
        // cycle's error.
        loadFailed = false;
        if (activity == null) {
            notifyLoadFailed(WindMillError.ERROR_AD_REQUEST, "");
            reportLoadError(null, "load", WindMillError.ERROR_AD_REQUEST.getErrorCode(), "", "Activity is null");
            return;
        }

        // Only WindFilterKeepGoing continues to beginLoad; every other result fails at once with
        // its own error. The parameter filter and a null activity report an empty placement id.
        FilterResult result = filterRequest(request);
        switch (result) {
            case WindFilterGdpr:
                WMLogUtil.e("WindFilterGdpr");
                notifyLoadFailed(WindMillError.ERROR_GDPR_DENIED, request.getPlacementId());
                return;
            case WindFilterParameter:
                WMLogUtil.e("WindFilterParameter");
                notifyLoadFailed(WindMillError.ERROR_AD_REQUEST, "");
                return;
            case WindFilterInit:
                WMLogUtil.e("WindFilterInit");
                notifyLoadFailed(WindMillError.ERROR_NOT_INIT, request.getPlacementId());
                return;
            case WindFilterLoadInterval:
                WMLogUtil.e("WindFilterLoadInterval " + request.getPlacementId());
                notifyLoadFailed(WindMillError.ERROR_AD_LOAD_FAIL_INTERVAL, request.getPlacementId());
                return;
            case WindFilterLoadingBreak:
                WMLogUtil.e("WindFilterLoadingBreak " + request.getPlacementId());
                notifyLoadFailed(WindMillError.ERROR_AD_LOAD_FAIL_LOADING, request.getPlacementId());
                return;
            case WindFilterKeepGoing:
                WMLogUtil.i("WindFilterKeepGoing");
                beginLoad(container);
                break;
        }

    }

    @Override
    public void notifyBiddingResult(ADStrategy strategy, String price) {
        try {
            WMLogUtil.i("notifyBiddingResult: " + strategy.getName());
            String adapterClassName = AdapterClassResolver.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterClassName)) {
                return;
            }
            WMAdBaseAdapter adapter = createAdapter(request, strategy, adapterClassName, this);
            if (adapter != null) {
                adapter.notifyBiddingResult(false, strategy, price);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void adapterDidAdClick(WMAdBaseAdapter adapter, ADStrategy strategy) {
        reportAdapterEvent("click", request, adapter, strategy, null);
        refreshAdInfo(request, strategy);
        if (listener != null) {
            listener.onSplashAdClicked(adInfo);
        }
        AdEventReporter.report("click", request, strategy, new AdEventReporter.EventCallback() {

            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind) {
                    ((PointEntityWind) point).setLoad_id(loadId);
                }
            }
        });
    }

    @Override
    public void adapterDidCloseAd(WMAdBaseAdapter adapter, ADStrategy strategy) {
        reportAdapterEvent("close", request, adapter, strategy, null);
        refreshAdInfo(request, strategy);
        if (listener != null) {
            listener.onSplashClosed(adInfo, adapter.getSplashEyeAd());
        }
        AdEventReporter.report("close", request, strategy, new AdEventReporter.EventCallback() {

            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind) {
                    ((PointEntityWind) point).setLoad_id(loadId);
                }
            }
        });
        resetState();
    }

    @Override
    public void adapterDidFailToLoadAd(final WMAdBaseAdapter adapter, final ADStrategy strategy, WMAdapterError error) {
        WMLogUtil.e("adapterDidFailToLoadAd: strategy = [" + strategy.getName() + "], error = [" + error + "]");
        reportLoadError(strategy, "ready", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());
        if (this.biddingCallback != null) {
            this.biddingCallback.onPriceFailure(strategy, error);
        } else {
            reportAdapterEvent("request_result", request, adapter, strategy, error);
            handler.removeMessages(channelTimeoutWhat, strategy);
            // After Ready or a timeout close, late failures are reported but do not change state.
            if (adStatus == AdStatus.AdStatusReady || adStatus == AdStatus.AdStatusClose) {
                WMLogUtil.i(WMLogUtil.TAG, "splash ad has ready or closed");
                return;
            }

            if (adStatus != AdStatus.AdStatusLoading) {
                WMLogUtil.i("not do splashAd load ad");
                return;
            }

            loadErrors.put(strategy.getName() + "-" + strategy.getPlacement_id(), error);
            WMLogUtil.i(WMLogUtil.TAG, "loadErrorADStrategy: " + loadErrors.size());
            if (loadErrors.size() < strategies.size()) {
                if (strategyManager != null) {
                    strategyManager.handleStrategy(strategy);
                }
            } else {
                // Called without obj, this cancels every pending channel timer, not just this
                // strategy's.
                handler.removeMessages(channelTimeoutWhat);
                handler.removeMessages(timeoutWhat);
                WindMillError errorNoFill = WindMillError.ERROR_AD_NO_FILL;
                // The no-fill message carries the JSON from buildLoadErrorJson, so the listener
                // sees every strategy's error.
                errorNoFill.setMessage(buildLoadErrorJson());
                reportNoFill(strategy, loadId, request, errorNoFill.getErrorCode());
                notifyLoadFailed(errorNoFill, request.getPlacementId());
            }
        }
    }

    @Override
    public void adapterDidFailToPlayingAd(final WMAdBaseAdapter adapter, final ADStrategy strategy, WMAdapterError error) {
        reportAdapterEvent("request_result", request, adapter, strategy, error);
        WindMillError windMillError = WindMillError.ERROR_AD_PLAY;
        String errorMessageString = String.format("{error_code: %s, message: %s}", error.getErrorCode(), error.getMessage());
        WMLogUtil.e("adapterDidFailToPlayingAd: " + errorMessageString);
        windMillError.setMessage(errorMessageString);

        reportLoadError(strategy, "play", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());
        notifyLoadFailed(windMillError, request.getPlacementId());
    }

    @Override
    public void adapterDidLoadAdSuccessAd(final WMAdBaseAdapter adapter, final ADStrategy strategy) {
        WMLogUtil.i("adapterDidLoadAdSuccessAd() called with: strategy = [" + strategy.getName() + "] " + biddingCallback);
        reportAdapterEvent("request_result", request, adapter, strategy, null);
        if (this.biddingCallback != null) {
            return;
        }
        handler.removeMessages(channelTimeoutWhat, strategy);
        AdEventReporter.report("ready", request, strategy, new AdEventReporter.EventCallback() {

            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind) {
                    ((PointEntityWind) point).setLoad_id(loadId);
                    if (strategyParams != null) {
                        ((PointEntityWind) point).setLoad_model(String.valueOf(strategyParams.loadModel));
                        ((PointEntityWind) point).setConcurrent_count(String.valueOf(strategyParams.concurrentCount));
                    }
                }
            }
        });
        reportLoadSuccess(request, strategies, strategy, loadId);
        if (strategyManager != null) {
            strategyManager.stop();
        }

        if (adapter != null) {
            // Recorded before the status checks, so successes after the first still join
            // readyStrategies and show up in getReadyAdInfos. The map is keyed by strategy id, so
            // a repeated success replaces the entry.
            strategy.setReady(adapter.getAdapterReadyTime());
            this.readyStrategies.put(strategy.getADStrategyID(), strategy);
        }

        //后续加载到的不回传成功，只回传一次成功
        if (adStatus == AdStatus.AdStatusReady || adStatus == AdStatus.AdStatusClose) {
            WMLogUtil.i("has send notify splashAd load success,F don't do again");
            return;
        }

        if (adStatus != AdStatus.AdStatusLoading) {
            WMLogUtil.i("not do splashAd load ad");
            return;
        }


        adStatus = AdStatus.AdStatusReady;
        handler.removeMessages(timeoutWhat);
        readyTime = System.currentTimeMillis();

        if (listener != null) {
            listener.onSplashAdSuccessLoad(request.getPlacementId());
        }

        // For channel id 25 or 23, autoShow is forced on, so the ad is shown even after
        // loadAdOnly.
        if (strategy.getChannel_id() == 25 || strategy.getChannel_id() == 23) {
            autoShow = true;
        }
        if (autoShow) {
            showSplash();
        }
    }

    @Override
    public void adapterDidLoadBiddingPriceSuccess(WMAdBaseAdapter adapter, ADStrategy strategy, String price) {
        WMLogUtil.i("adapterDidLoadBiddingPriceSuccess() called with: strategy = [" + strategy.getName() + "], price = [" + price + "]");
        if (this.biddingCallback != null) {
            this.biddingCallback.onPriceSuccess(strategy, price);
        }
    }

    /**
     * The splash flow has no play-end or reward handling, so both of these callbacks are left
     * empty.
     */
    @Override
    public void adapterDidPlayEndAd(WMAdBaseAdapter adapter, ADStrategy strategy) {

    }

    @Override
    public void adapterDidRewardAd(WMAdBaseAdapter adapter, ADStrategy strategy, boolean isRewardEffective) {

    }

    @Override
    public void adapterDidSkipAd(WMAdBaseAdapter adapter, ADStrategy strategy) {
        AdEventReporter.report("skip", request, strategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind) {
                    ((PointEntityWind) point).setLoad_id(loadId);
                }
            }
        });
    }

    @Override
    public void adapterDidStartPlayingAd(WMAdBaseAdapter adapter, ADStrategy strategy) {
        reportAdapterEvent("impression", request, adapter, strategy, null);
        buildAdInfo(request, strategy);
        FrequencyController.getInstance().addFreEntity(new FreEntity(strategy.getChannel_id(), strategy.getPlacement_id()));
        reportEvent("start", strategy);
        if (listener != null) {
            listener.onSplashAdSuccessPresent(adInfo);
        }
    }

    /**
     * Manual mode. An ad that is still ready and fresh is announced again without a new load.
     * Example: with an expiry of 1800000 ms, an ad ready 600000 ms ago is reused. Otherwise a full
     * load starts, keeping the stored container.
     */
    public void loadAdOnly() {
        this.autoShow = false;
        if (isReady()) {
            boolean readyAdValid = false;
            long readyExpireTime = ConfigManager.getInstance().getReadyExpireMillis();
            if ((System.currentTimeMillis() - readyTime) < readyExpireTime) {
                readyAdValid = true;
            }
            WMLogUtil.i(WMLogUtil.TAG, "---------loadAdOnly--------已ready广告是否在有效期:" + readyExpireTime);
            if (readyAdValid) {
                onStrategyAchieved(request);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSplashAdSuccessLoad(request.getPlacementId());
                        }
                    }
                });
                return;
            }
        }
        loadAd(null);
    }


    /**
     * Only works after loadAdOnly; in auto-show mode the call is ignored without any callback.
     * When the status is not Ready, it fails with ERROR_AD_NOT_READY, which also resets state.
     */
    public void showWhenReady(ViewGroup container) {
        if (this.autoShow) {
            return;
        }

        if (this.adStatus != AdStatus.AdStatusReady) {
            reportLoadError(null, "play", WindMillError.ERROR_AD_NOT_READY.getErrorCode(), "", WindMillError.ERROR_AD_NOT_READY.getMessage());
            notifyLoadFailed(WindMillError.ERROR_AD_NOT_READY, request.getPlacementId());
            return;
        }
        if (container != null) {
            this.container = container;
        }
        showSplash();
    }

    /**
     * Loads a strategy in bidding mode (flag true) without arming a channel timer. The price comes
     * back through adapterDidLoadBiddingPriceSuccess or adapterDidFailToLoadAd, and setup errors
     * go straight to the bidding callback.
     */
    public void loadBiddingPrice(final ADStrategy strategy) {
        try {
            WMLogUtil.i("adapterLoadBiddingPrice: " + strategy.getName());
            String adapterClassName = AdapterClassResolver.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterClassName)) {
                if (biddingCallback != null) {
                    biddingCallback.onPriceFailure(strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                }
            } else {
                final WMAdBaseAdapter adapter = createAdapter(request, strategy, adapterClassName, this);
                if (adapter != null) {
                    reportLoadPoint(strategy);
                    request.setLoadId(loadId);
                    strategy.setSig_load_id(loadId);
                    strategy.getOptions().put("load_timeout", loadTimeoutSeconds);
                    AdapterPool.getInstance().add(adapter);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.loadInnerAd(activity, container, request, strategy, true);
                        }
                    });
                } else {
                    if (biddingCallback != null) {
                        biddingCallback.onPriceFailure(strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                    }
                }
            }

        } catch (Throwable e) {
            if (biddingCallback != null) {
                biddingCallback.onPriceFailure(strategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
            }
        }
    }

    /**
     * Requires both Ready status and a strategy that getReadyStrategy still accepts, so an expired
     * ad or an adapter that is no longer ready makes this false.
     */
    public boolean isReady() {
        return this.adStatus == AdStatus.AdStatusReady && getReadyStrategy() != null;
    }

    /**
     * One AdInfo per recorded ready strategy, filled from the request. Returns null when not
     * Ready, when none is recorded, or when building one throws.
     */
    public List<AdInfo> getReadyAdInfos() {
        try {
            if (this.adStatus != AdStatus.AdStatusReady) {
                return null;
            }

            if (this.readyStrategies != null && this.readyStrategies.size() > 0) {
                List<AdInfo> adInfoList = new ArrayList<>();
                for (Map.Entry<String, ADStrategy> stringADStrategyEntry : readyStrategies.entrySet()) {
                    final ADStrategy adStrategy = stringADStrategyEntry.getValue();
                    AdInfo adInfo = new AdInfo(adStrategy);
                    adInfo.fillData(request);
                    adInfoList.add(adInfo);
                }
                return adInfoList;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;

    }

    /**
     * Walks strategies in order and returns the first one that is recorded as ready, has not
     * expired and whose adapter reports it ready. Returns null when none qualifies.
     */
    public ADStrategy getReadyStrategy() {
        if (this.strategies != null) {
            for (ADStrategy strategy : this.strategies) {
                if (this.readyStrategies.containsValue(strategy)) {
                    if (!strategy.isExpired()) {
                        final WMAdBaseAdapter adAdapter = findAdapter(strategy);
                        if (adAdapter != null && adAdapter.isReady(strategy)) {
                            return strategy;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * onSplashAdFailToLoad also reports play failures and show calls made before the ad is ready.
     * onSplashAdSuccessLoad is called directly on a fresh load, but posted when a ready ad is
     * reused.
     */
    public interface SplashAdListener {

        void onSplashAdSuccessLoad(String placementId);

        void onSplashAdFailToLoad(WindMillError error, String placementId);

        void onSplashAdSuccessPresent(final AdInfo adInfo);

        void onSplashAdClicked(final AdInfo adInfo);

        void onSplashClosed(final AdInfo adInfo, IWMSplashEyeAd splashEyeAd);

    }
}
