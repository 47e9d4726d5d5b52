package com.velrilio.sdk.base;

import com.velrilio.sdk.custom.WMAdBaseAdapter;
import com.velrilio.sdk.models.ADStrategy;

public interface WMAdConnector extends WMAdBaseConnector {

    void adapterDidAdClick(WMAdBaseAdapter adapter, ADStrategy strategy);

    void adapterDidCloseAd(WMAdBaseAdapter adapter, ADStrategy strategy);

    void adapterDidLoadAdSuccessAd(WMAdBaseAdapter adapter, ADStrategy strategy);

    void adapterDidPlayEndAd(WMAdBaseAdapter adapter, ADStrategy strategy);

    void adapterDidSkipAd(WMAdBaseAdapter adapter, ADStrategy strategy);

    void adapterDidStartPlayingAd(WMAdBaseAdapter adapter, ADStrategy strategy);

    void adapterDidRewardAd(WMAdBaseAdapter adapter, ADStrategy strategy, boolean isRewardEffective);
}
