package com.velrilio.sdk.base;

import com.velrilio.sdk.custom.WMAdBaseAdapter;
import com.velrilio.sdk.models.ADStrategy;

import java.util.List;

public interface WMAdNativeConnector extends WMAdBaseConnector {

    void adapterDidAdClick(WMAdBaseAdapter adapter, ADStrategy strategy, String offerId);

    void adapterDidLoadNativeAdSuccessAd(WMAdBaseAdapter adapter, ADStrategy strategy, List nativeAdDataList);

    void adapterDidShowLangPageAd(WMAdBaseAdapter adapter, ADStrategy strategy, String offerId);

    void adapterDidStartPlayingAd(WMAdBaseAdapter adapter, ADStrategy strategy, String offerId);
}
