package com.velrilio.sdk.loader;

import android.text.TextUtils;

import com.czhj.sdk.common.ClientMetadata;
import com.czhj.sdk.common.models.AdStatus;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.adapter.AdEventReporter;
import com.velrilio.sdk.adapter.AdapterClassResolver;
import com.velrilio.sdk.base.WMAdBaseConnector;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.WMAdBaseAdapter;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.point.PointEntityWind;
import com.velrilio.sdk.strategy.ConfigManager;
import com.velrilio.sdk.strategy.StrategyParams;
import com.velrilio.sdk.strategy.TrackingRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AdLoaderBase {

    public enum FilterResult {
        WindFilterInit,
        WindFilterParameter,
        WindFilterAdCount,
        WindFilterGdpr,
        WindFilterLoadingBreak,
        WindFilterLoadInterval,
        WindFilterKeepGoing
    }

    private static final Map<String, WMCustomAdapterProxy> adapterProxies = new HashMap<>();
    private static final Map<String, Long> lastLoadTimes = new HashMap<>();

    protected List<ADStrategy> strategies;
    protected Map<String, ADStrategy> readyStrategies;
    protected AdStatus adStatus = AdStatus.AdStatusNone;
    protected StrategyParams strategyParams;
    protected AdInfo adInfo;
    protected boolean autoLoad;

    private final Map<String, WMAdBaseAdapter> adapterMap = new HashMap<>();
    private ADStrategy adInfoStrategy;
    private String biddingReportedLoadId;

    public Map<String, WMAdBaseAdapter> getAdapterMap() {
        return adapterMap;
    }

    public boolean isRefreshEnabled() {
        return false;
    }

    protected FilterResult filterRequest(WindMillAdRequest request) {
        if (TextUtils.isEmpty(WindMillAd.sharedAds().getAppId())) {
            return FilterResult.WindFilterInit;
        }
        if (request == null || TextUtils.isEmpty(request.getPlacementId())) {
            return FilterResult.WindFilterParameter;
        }
        if (request.getAdType() == 5 && request.getAdCount() < 1) {
            return FilterResult.WindFilterAdCount;
        }
        // 2: the user refused GDPR consent
        if (PrivacyConfig.getUserGDPRConsentStatus() == 2) {
            return FilterResult.WindFilterGdpr;
        }
        if (adStatus == AdStatus.AdStatusLoading) {
            return FilterResult.WindFilterLoadingBreak;
        }
        long now = System.currentTimeMillis();
        synchronized (lastLoadTimes) {
            Long lastLoadTime = lastLoadTimes.get(request.getPlacementId());
            long interval = ConfigManager.getInstance().getLoadIntervalMillis();
            if (lastLoadTime != null && now - lastLoadTime < interval && !(isRefreshEnabled() && request.isRefreshRequest())) {
                return FilterResult.WindFilterLoadInterval;
            }
            lastLoadTimes.put(request.getPlacementId(), now);
        }
        return FilterResult.WindFilterKeepGoing;
    }

    protected ADStrategy findLoadableStrategy() {
        if (strategies != null) {
            for (ADStrategy strategy : strategies) {
                if (!strategy.isLoaded()) {
                    return strategy;
                }
            }
        }
        return null;
    }

    protected WMAdBaseAdapter createAdapter(WindMillAdRequest request, ADStrategy strategy, String className, WMAdBaseConnector connector) {
        WMAdBaseAdapter adapter = adapterMap.get(strategy.getADStrategyID());
        if (adapter != null) {
            return adapter;
        }
        try {
            adapter = (WMAdBaseAdapter) Class.forName(className).newInstance();
            adapter.setConnector(connector);
            adapter.setAdapterProxy(startNetwork(strategy));
            adapter.updateAdStrategy(strategy);
            adapterMap.put(strategy.getADStrategyID(), adapter);
            WMLogUtil.i(WMLogUtil.TAG, "create adapter " + className + " for " + strategy.getName() + " placement " + request.getPlacementId());
            return adapter;
        } catch (Throwable e) {
            WMLogUtil.e("create adapter " + className + " fail: " + e.getMessage());
        }
        return null;
    }

    private static WMCustomAdapterProxy startNetwork(ADStrategy strategy) throws Exception {
        String initClassName = AdapterClassResolver.getAdapterInitClassName(strategy);
        if (TextUtils.isEmpty(initClassName)) {
            return null;
        }
        synchronized (adapterProxies) {
            WMCustomAdapterProxy proxy = adapterProxies.get(initClassName);
            if (proxy == null) {
                proxy = (WMCustomAdapterProxy) Class.forName(initClassName).newInstance();
                proxy.initializeADN(ClientMetadata.getInstance().getContext(), strategy.getAppOptions());
                adapterProxies.put(initClassName, proxy);
            }
            return proxy;
        }
    }

    protected WMAdapterError checkAdapter(WMAdBaseAdapter adapter, ADStrategy strategy) {
        WMCustomAdapterProxy proxy = adapter.getAdapterProxy();
        if (proxy != null && proxy.getInitError() != null) {
            WMLogUtil.e(strategy.getName() + " init fail: " + proxy.getInitError());
            return proxy.getInitError();
        }
        return null;
    }

    protected WMAdBaseAdapter findAdapter(ADStrategy strategy) {
        if (strategy == null) {
            return null;
        }
        return adapterMap.get(strategy.getADStrategyID());
    }

    protected void onLoadRequest(WindMillAdRequest request) {
        AdEventReporter.report("request", request, null, null);
    }

    protected void reportAdapterLoad(WindMillAdRequest request, WMAdBaseAdapter adapter, ADStrategy strategy, final String loadId) {
        WMLogUtil.i(WMLogUtil.TAG, "adapter load " + adapter.getClass().getSimpleName() + " load id " + loadId);
        AdEventReporter.report("adapter_load", request, strategy, new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind) {
                    ((PointEntityWind) point).setLoad_id(loadId);
                }
            }
        });
    }

    protected void reportAdapterEvent(String event, WindMillAdRequest request, WMAdBaseAdapter adapter, final ADStrategy strategy, WMAdapterError error) {
        AdEventReporter.EventCallback callback = new AdEventReporter.EventCallback() {
            @Override
            public void onPointCreated(Object point) {
                if (point instanceof PointEntityWind && strategy != null) {
                    ((PointEntityWind) point).setLoad_id(strategy.getSig_load_id());
                    ((PointEntityWind) point).setSub_category("adapter");
                }
            }
        };
        if (error == null) {
            AdEventReporter.report(event, request, strategy, callback);
        } else {
            AdEventReporter.report(event, "adapter", request, strategy, error.getErrorCode(), error.getExternalErrorCode(), error.getMessage(), callback);
        }
    }

    protected void reportLoadSuccess(WindMillAdRequest request, List<ADStrategy> strategies, ADStrategy winner, String loadId) {
        notifyBiddingResult(request, strategies, winner, loadId);
    }

    protected void reportLoadTimeout(WindMillAdRequest request, List<ADStrategy> strategies, String loadId) {
        notifyBiddingResult(request, strategies, null, loadId);
    }

    protected void reportNoFill(ADStrategy strategy, String loadId, WindMillAdRequest request, int errorCode) {
        WMLogUtil.e("no fill " + request.getPlacementId() + " error " + errorCode + " last " + strategy.getName());
        notifyBiddingResult(request, strategies, null, loadId);
    }

    // Tells the bidders of one load, once, whether they won, and sends the server bids' win or lose URL.
    private void notifyBiddingResult(WindMillAdRequest request, List<ADStrategy> strategies, ADStrategy winner, String loadId) {
        if (strategies == null || (loadId != null && loadId.equals(biddingReportedLoadId))) {
            return;
        }
        biddingReportedLoadId = loadId;
        String price = winner != null ? winner.getEcpm() : "0";
        for (ADStrategy strategy : strategies) {
            boolean win = strategy == winner;
            if (!win && strategy.getHb() != 1) {
                continue;
            }
            WMAdBaseAdapter adapter = findAdapter(strategy);
            if (adapter != null) {
                adapter.notifyBiddingResult(win, strategy, price);
            }
            if (strategy.getHb() == 1 && strategy.getBid_type() == 0 && strategy.getHbResponse() != null) {
                ADStrategy.HBResponse hbResponse = strategy.getHbResponse();
                TrackingRequest.reportTracking(win ? hbResponse.getWin_url() : hbResponse.getLose_url(), win ? "win" : "lose", strategy, request);
            }
        }
    }

    protected void buildAdInfo(WindMillAdRequest request, ADStrategy strategy) {
        adInfoStrategy = strategy;
        adInfo = new AdInfo(strategy);
        adInfo.fillData(request);
    }

    protected void refreshAdInfo(WindMillAdRequest request, ADStrategy strategy) {
        if (adInfo == null || adInfoStrategy != strategy) {
            buildAdInfo(request, strategy);
        }
    }

    protected void onStrategyAchieved(WindMillAdRequest request) {
        if (readyStrategies != null) {
            for (ADStrategy strategy : readyStrategies.values()) {
                WMLogUtil.i(WMLogUtil.TAG, "reuse ready ad " + strategy.getName() + " load id " + strategy.getSig_load_id());
                request.setLoadId(strategy.getSig_load_id());
                return;
            }
        }
    }

    protected void releaseResources() {
        adapterMap.clear();
        if (readyStrategies != null) {
            readyStrategies.clear();
        }
        adInfo = null;
        adInfoStrategy = null;
    }
}
