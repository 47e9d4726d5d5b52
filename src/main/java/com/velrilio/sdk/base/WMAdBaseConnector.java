package com.velrilio.sdk.base;

import com.velrilio.sdk.custom.WMAdBaseAdapter;
import com.velrilio.sdk.models.ADStrategy;

public interface WMAdBaseConnector {

    void notifyBiddingResult(ADStrategy strategy, String price);

    void adapterDidFailToLoadAd(WMAdBaseAdapter adapter, ADStrategy strategy, WMAdapterError error);

    void adapterDidFailToPlayingAd(WMAdBaseAdapter adapter, ADStrategy strategy, WMAdapterError error);

    void adapterDidLoadBiddingPriceSuccess(WMAdBaseAdapter adapter, ADStrategy strategy, String price);
}
