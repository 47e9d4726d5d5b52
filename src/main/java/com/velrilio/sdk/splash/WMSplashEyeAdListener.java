package com.velrilio.sdk.splash;

public interface WMSplashEyeAdListener {

    void onAdDismiss(boolean isSupportEyeSplash);
}
