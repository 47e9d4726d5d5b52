package com.velrilio.sdk.custom;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;
import java.util.Map;

public abstract class WMCustomNativeAdapter extends WMAdBaseAdapter {

    public abstract void loadAd(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    @Override
    public abstract List<WMNativeAdData> getNativeAdDataList();

    @Override
    public void loadAd(Activity activity, ViewGroup container, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        loadAd(activity, localExtras, serverExtras);
    }

    @Override
    public void showAd(Activity activity, ViewGroup container, Map<String, Object> showExtras) {
        // native ads are shown by the app through WMNativeAdData
    }

    public int getNativeAdType() {
        try {
            if (adStrategy != null && adStrategy.getOptions() != null) {
                Object type = adStrategy.getOptions().get("nativeAdType");
                if (type != null) {
                    return Integer.parseInt(String.valueOf(type));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 1;
    }

    public int getAdCount() {
        return adRequest != null ? adRequest.getAdCount() : 1;
    }
}
