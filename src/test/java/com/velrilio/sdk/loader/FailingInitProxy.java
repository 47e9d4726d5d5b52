package com.velrilio.sdk.loader;

import android.content.Context;

import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.Map;

// The init class of placement rv_init_fail's custom channel: a network that fails to start.
public class FailingInitProxy extends WMCustomAdapterProxy {
    @Override
    public void initializeADN(Context context, Map<String, Object> appOptions) {
        callInitFail(600999, "network refused to start " + appOptions.get("appId"));
    }

    @Override
    public int getAdapterSdkVersion() {
        return 1;
    }

    @Override
    public String getNetworkSdkVersion() {
        return "1";
    }

    @Override
    public void notifyPrivacyStatusChange() {
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 1;
    }
}
