package com.velrilio.sdk.custom;

import android.content.Context;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;

import java.util.Map;

public abstract class WMCustomAdapterProxy {

    private WMAdapterError initError;

    public abstract int getAdapterSdkVersion();

    public abstract String getNetworkSdkVersion();

    public abstract void initializeADN(Context context, Map<String, Object> appOptions);

    public abstract void notifyPrivacyStatusChange();

    public abstract int baseOnToBidCustomAdapterVersion();

    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        return null;
    }

    public void callInitSuccess() {
        WMLogUtil.i(getClass().getSimpleName() + " init success");
        initError = null;
    }

    public void callInitFail(int code, String msg) {
        WMLogUtil.e(getClass().getSimpleName() + " init fail: " + code + ":" + msg);
        initError = new WMAdapterError(code, msg);
    }

    public WMAdapterError getInitError() {
        return initError;
    }
}
