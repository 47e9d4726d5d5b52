package com.velrilio.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.czhj.sdk.common.ClientMetadata;
import com.czhj.sdk.common.network.Networking;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.loader.PrivacyConfig;
import com.velrilio.sdk.strategy.ConfigManager;

import java.lang.ref.WeakReference;
import java.util.Map;

public class WindMillAd {

    private static volatile WindMillAd sharedAds;

    private String appId;
    private WeakReference<Activity> activityRef;
    private Map<String, String> customMap;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (getActivity() == activity) {
                activityRef = null;
            }
        }
    };

    public static WindMillAd sharedAds() {
        if (sharedAds == null) {
            synchronized (WindMillAd.class) {
                if (sharedAds == null) {
                    sharedAds = new WindMillAd();
                }
            }
        }
        return sharedAds;
    }

    private WindMillAd() {
    }

    public boolean startWithAppId(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            WMLogUtil.e("startWithAppId: context or appId is empty");
            return false;
        }
        try {
            ClientMetadata.initialize(context);
            Networking.initialize(context);
            this.appId = appId;
            if (context instanceof Activity) {
                activityRef = new WeakReference<>((Activity) context);
            }
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Application) {
                // unregister first so that a second start does not register twice
                ((Application) appContext).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                ((Application) appContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            ConfigManager.getInstance().refreshNow();
            WMLogUtil.i(WMLogUtil.TAG, "startWithAppId: " + appId);
            return true;
        } catch (Throwable e) {
            WMLogUtil.e("startWithAppId error: " + e.getMessage());
        }
        return false;
    }

    public String getAppId() {
        return appId;
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public Map<String, String> getCustomMap() {
        return customMap;
    }

    public void setCustomMap(Map<String, String> customMap) {
        this.customMap = customMap;
    }

    public boolean isPersonalizedAdvertisingOn() {
        return PrivacyConfig.getInstance().isPersonalizedAdvertisingOn();
    }
}
