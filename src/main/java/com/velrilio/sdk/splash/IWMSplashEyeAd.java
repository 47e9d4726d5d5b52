package com.velrilio.sdk.splash;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public interface IWMSplashEyeAd {

    void destroy();

    View getSplashView();

    void onFinished();

    void show(Context context, Rect rect, WMSplashEyeAdListener listener);

    int[] getSuggestedSize(Context context);
}
