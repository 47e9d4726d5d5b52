package com.velrilio.sdk.sigmob;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;

public abstract class SigmobNativeCallbacks {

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
