package com.velrilio.sdk.custom;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Map;

public abstract class WMCustomSplashAdapter extends WMAdBaseAdapter {

    @Override
    public abstract void loadAd(Activity activity, ViewGroup adContainer, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    @Override
    public abstract void showAd(Activity activity, ViewGroup adContainer, Map<String, Object> showExtras);
}
