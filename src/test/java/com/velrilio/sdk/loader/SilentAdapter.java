package com.velrilio.sdk.loader;

import android.app.Activity;
import android.view.ViewGroup;

import com.velrilio.sdk.custom.WMAdBaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

// A custom channel's adapter that starts loading and never answers.
public class SilentAdapter extends WMAdBaseAdapter {
    static final List<String> loads = Collections.synchronizedList(new ArrayList<String>());

    public void loadAd(Activity activity, ViewGroup container, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        loads.add((String) serverExtras.get("placementId"));
    }

    public void showAd(Activity activity, ViewGroup container, Map<String, Object> showExtras) {
    }

    public boolean isReady() {
        return false;
    }

    public void destroyAd() {
    }

    public void notifyBiddingResult(boolean win, String price) {
    }
}
