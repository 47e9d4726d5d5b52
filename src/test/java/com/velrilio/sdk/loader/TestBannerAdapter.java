package com.velrilio.sdk.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMAdBaseAdapter;

import java.util.Map;

// The app's own banner adapter on the custom channel 100 of placements.txt: a network placement id starting with
// "fail" fails to load, any other loads a new view; the banner's show, click and close are the call* it makes.
public class TestBannerAdapter extends WMAdBaseAdapter {
    static TestBannerAdapter last;
    View view;
    boolean destroyed;

    @Override
    public void loadAd(final Activity activity, ViewGroup container, Map<String, Object> localExtras, final Map<String, Object> serverExtras) {
        last = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (String.valueOf(serverExtras.get("placementId")).startsWith("fail")) {
                    callLoadFail(new WMAdapterError(700001, "no banner"));
                } else {
                    view = new View(activity);
                    callLoadSuccess();
                }
            }
        });
    }

    @Override
    public View getBannerView() {
        return view;
    }

    @Override
    public void showAd(Activity activity, ViewGroup container, Map<String, Object> showExtras) {
    }

    @Override
    public boolean isReady() {
        return view != null;
    }

    @Override
    public void destroyAd() {
        destroyed = true;
    }

    @Override
    public void notifyBiddingResult(boolean win, String price) {
    }
}
