package com.velrilio.sdk.sigmob;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;
import java.util.Map;

public abstract class SigmobNativeCallbacks {

    public abstract void loadAd(String placementId, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract void destroy();

    public abstract List<WMNativeAdData> getNativeAdDataList();

    public abstract boolean isReady();

    public abstract void sendWinNotification(Map<String, Object> winResponseMap);

    public abstract void sendLossNotification(Map<String, Object> lossResponseMap);

    public interface LoadCallback {
        /**
         * 请求失败
         */
        void onLoadFail(WMAdapterError error);

        /**
         * 请求成功
         */
        void onLoadSuccess(List<WMNativeAdData> ads, String ecpm);
    }
}
