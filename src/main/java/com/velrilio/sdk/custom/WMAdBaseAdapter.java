package com.velrilio.sdk.custom;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdBaseConnector;
import com.velrilio.sdk.base.WMAdConnector;
import com.velrilio.sdk.base.WMAdNativeConnector;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.splash.IWMSplashEyeAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WMAdBaseAdapter {

    private WMAdBaseConnector connector;
    private WMCustomAdapterProxy adapterProxy;
    ADStrategy adStrategy;
    WindMillAdRequest adRequest;
    private boolean isBidding;
    private boolean loadSuccess;
    private long readyTime;

    public WMAdBaseAdapter() {
    }

    // hooks of a network adapter

    public abstract void loadAd(Activity activity, ViewGroup container, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract void showAd(Activity activity, ViewGroup container, Map<String, Object> showExtras);

    public abstract boolean isReady();

    public abstract void destroyAd();

    public abstract void notifyBiddingResult(boolean win, String price);

    public View getBannerView() {
        return null;
    }

    public IWMSplashEyeAd getSplashEyeAd() {
        return null;
    }

    public List<WMNativeAdData> getNativeAdDataList() {
        return null;
    }

    // what the loaders call

    public void setConnector(WMAdBaseConnector connector) {
        this.connector = connector;
    }

    public void setAdapterProxy(WMCustomAdapterProxy adapterProxy) {
        this.adapterProxy = adapterProxy;
    }

    public WMCustomAdapterProxy getAdapterProxy() {
        return adapterProxy;
    }

    public void updateAdStrategy(ADStrategy strategy) {
        this.adStrategy = strategy;
    }

    public void loadInnerAd(Activity activity, ViewGroup container, WindMillAdRequest request, ADStrategy strategy, boolean isBidding) {
        try {
            this.adRequest = request;
            updateAdStrategy(strategy);
            this.isBidding = isBidding;
            this.loadSuccess = false;
            this.readyTime = 0;

            Map<String, Object> localExtras = new HashMap<>();
            if (request != null && request.getOptions() != null) {
                localExtras.putAll(request.getOptions());
            }
            Map<String, Object> serverExtras = new HashMap<>();
            if (strategy.getOptions() != null) {
                serverExtras.putAll(strategy.getOptions());
            }
            serverExtras.put("placementId", strategy.getPlacement_id());
            serverExtras.put("bidFloor", strategy.getBid_floor());
            WMLogUtil.i(getClass().getSimpleName() + " loadInnerAd isBidding " + isBidding);
            loadAd(activity, container, localExtras, serverExtras);
        } catch (Throwable e) {
            WMLogUtil.e(getClass().getSimpleName() + " loadInnerAd error " + e.getMessage());
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    public void showInnerAd(Activity activity, ViewGroup container, ADStrategy strategy) {
        try {
            updateAdStrategy(strategy);
            loadSuccess = false;
            Map<String, Object> showExtras = new HashMap<>();
            if (strategy.getOption() != null) {
                showExtras.putAll(strategy.getOption());
            }
            showExtras.put("eCpm", strategy.getEcpm());
            showAd(activity, container, showExtras);
        } catch (Throwable e) {
            WMLogUtil.e(getClass().getSimpleName() + " showInnerAd error " + e.getMessage());
            if (connector != null) {
                connector.adapterDidFailToPlayingAd(this, adStrategy,
                        new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
            }
        }
    }

    public Map<String, String> loadBidding(Activity activity, WindMillAdRequest request, ADStrategy strategy) {
        try {
            if (adapterProxy == null) {
                return null;
            }
            Map<String, Object> localExtras = new HashMap<>();
            if (request != null && request.getOptions() != null) {
                localExtras.putAll(request.getOptions());
            }
            Map<String, Object> serverExtras = new HashMap<>();
            if (strategy != null && strategy.getOptions() != null) {
                serverExtras.putAll(strategy.getOptions());
            }
            return adapterProxy.getBiddingToken(activity, localExtras, serverExtras);
        } catch (Throwable e) {
            WMLogUtil.e(getClass().getSimpleName() + " loadBidding error " + e.getMessage());
        }
        return null;
    }

    public void notifyBiddingResult(boolean win, ADStrategy strategy, String price) {
        try {
            notifyBiddingResult(win, price);
        } catch (Throwable e) {
            WMLogUtil.e(getClass().getSimpleName() + " notifyBiddingResult error " + e.getMessage());
        }
    }

    public boolean isReady(ADStrategy strategy) {
        try {
            return isReady();
        } catch (Throwable e) {
            WMLogUtil.e(getClass().getSimpleName() + " isReady error " + e.getMessage());
        }
        return false;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public long getAdapterReadyTime() {
        return readyTime;
    }

    public void destroy() {
        try {
            destroyAd();
        } catch (Throwable e) {
            WMLogUtil.e(getClass().getSimpleName() + " destroy error " + e.getMessage());
        }
    }

    // what the network adapters call

    public String getUserId() {
        return adRequest != null ? adRequest.getUserId() : null;
    }

    public String getLoadId() {
        return adRequest != null ? adRequest.getLoadId() : null;
    }

    public int getChannelId() {
        return adStrategy != null ? adStrategy.getChannel_id() : 0;
    }

    public AdInfo getAdInFo() {
        if (adStrategy == null) {
            return null;
        }
        AdInfo adInfo = new AdInfo(adStrategy);
        if (adRequest != null) {
            adInfo.fillData(adRequest);
        }
        return adInfo;
    }

    /**
     * 1 client bidding, 0 server bidding, -1 none
     */
    public int getBiddingType() {
        if (adStrategy != null && adStrategy.getHb() == 1) {
            if (adStrategy.getBid_type() == 1) {
                return 1;
            } else if (adStrategy.getBid_type() == 0) {
                return 0;
            }
        }
        return -1;
    }

    public String getHbResponseStr() {
        if (adStrategy != null && adStrategy.getHbResponse() != null) {
            return adStrategy.getHbResponse().getResponse_str();
        }
        return null;
    }

    public void callLoadSuccess() {
        markLoadSuccess();
        if (isBidding) {
            return;
        }
        if (connector instanceof WMAdConnector) {
            ((WMAdConnector) connector).adapterDidLoadAdSuccessAd(this, adStrategy);
        } else if (connector instanceof WMAdNativeConnector) {
            ((WMAdNativeConnector) connector).adapterDidLoadNativeAdSuccessAd(this, adStrategy, getNativeAdDataList());
        }
    }

    public void callLoadSuccess(List<WMNativeAdData> nativeAdDataList) {
        markLoadSuccess();
        if (isBidding) {
            return;
        }
        if (connector instanceof WMAdNativeConnector) {
            ((WMAdNativeConnector) connector).adapterDidLoadNativeAdSuccessAd(this, adStrategy, nativeAdDataList);
        }
    }

    private void markLoadSuccess() {
        WMLogUtil.i(getClass().getSimpleName() + " load success isBidding " + isBidding);
        loadSuccess = true;
        readyTime = System.currentTimeMillis();
    }

    public void callLoadFail(WMAdapterError error) {
        WMLogUtil.e(getClass().getSimpleName() + " load fail " + error);
        if (connector != null) {
            connector.adapterDidFailToLoadAd(this, adStrategy, error);
        }
    }

    public void callLoadBiddingSuccess(BidPrice price) {
        if (connector != null && price != null) {
            connector.adapterDidLoadBiddingPriceSuccess(this, adStrategy, price.getPrice());
        }
    }

    // video (reward, interstitial)

    public void callVideoAdShow() {
        if (connector instanceof WMAdConnector) {
            ((WMAdConnector) connector).adapterDidStartPlayingAd(this, adStrategy);
        }
    }

    public void callVideoAdClick() {
        if (connector instanceof WMAdConnector) {
            ((WMAdConnector) connector).adapterDidAdClick(this, adStrategy);
        }
    }

    public void callVideoAdClosed() {
        if (connector instanceof WMAdConnector) {
            ((WMAdConnector) connector).adapterDidCloseAd(this, adStrategy);
        }
    }

    public void callVideoAdPlayComplete() {
        if (connector instanceof WMAdConnector) {
            ((WMAdConnector) connector).adapterDidPlayEndAd(this, adStrategy);
        }
    }

    public void callVideoAdPlayError(WMAdapterError error) {
        if (connector != null) {
            connector.adapterDidFailToPlayingAd(this, adStrategy, error);
        }
    }

    public void callVideoAdReward(boolean isRewardEffective) {
        if (connector instanceof WMAdConnector) {
            ((WMAdConnector) connector).adapterDidRewardAd(this, adStrategy, isRewardEffective);
        }
    }

    // splash

    public void callSplashAdShow() {
        if (connector instanceof WMAdConnector) {
            ((WMAdConnector) connector).adapterDidStartPlayingAd(this, adStrategy);
        }
    }

    public void callSplashAdClick() {
        if (connector instanceof WMAdConnector) {
            ((WMAdConnector) connector).adapterDidAdClick(this, adStrategy);
        }
    }

    public void callSplashAdClosed() {
        if (connector instanceof WMAdConnector) {
            ((WMAdConnector) connector).adapterDidCloseAd(this, adStrategy);
        }
    }

    public void callSplashAdSkipped() {
        if (connector instanceof WMAdConnector) {
            ((WMAdConnector) connector).adapterDidSkipAd(this, adStrategy);
        }
    }

    public void callSplashAdShowError(WMAdapterError error) {
        if (connector != null) {
            connector.adapterDidFailToPlayingAd(this, adStrategy, error);
        }
    }

    // native

    public void callNativeAdClick(WMNativeAdData nativeAdData) {
        if (connector instanceof WMAdNativeConnector) {
            ((WMAdNativeConnector) connector).adapterDidAdClick(this, adStrategy, offerId(nativeAdData));
        }
    }

    public void callNativeAdShow(WMNativeAdData nativeAdData) {
        if (connector instanceof WMAdNativeConnector) {
            ((WMAdNativeConnector) connector).adapterDidStartPlayingAd(this, adStrategy, offerId(nativeAdData));
        }
    }

    public void callNativeAdShowError(WMAdapterError error) {
        if (connector != null) {
            connector.adapterDidFailToPlayingAd(this, adStrategy, error);
        }
    }

    public void callNativeAdLangPageShow(WMNativeAdData nativeAdData) {
        if (connector instanceof WMAdNativeConnector) {
            ((WMAdNativeConnector) connector).adapterDidShowLangPageAd(this, adStrategy, offerId(nativeAdData));
        }
    }

    private static String offerId(WMNativeAdData nativeAdData) {
        return nativeAdData != null ? String.valueOf(nativeAdData.hashCode()) : "";
    }
}
