package com.velrilio.sdk.custom;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public abstract class WMCustomRewardAdapter extends WMAdBaseAdapter {

    public abstract void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract void showAd(Activity activity, HashMap<String, String> options, Map<String, Object> showExtras);

    @Override
    public void loadAd(Activity activity, ViewGroup container, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        loadAd(activity, localExtras, serverExtras);
    }

    @Override
    public void showAd(Activity activity, ViewGroup container, Map<String, Object> showExtras) {
        HashMap<String, String> options = adStrategy != null && adStrategy.getOption() != null ? adStrategy.getOption() : new HashMap<String, String>();
        showAd(activity, options, showExtras);
    }
}
