// Stand-in for com.czhj (the ad platform's common library): the app's context and device state.
package com.czhj.sdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowInsets;

public class ClientMetadata {

    private static volatile ClientMetadata sInstance;
    private static String sUserId;

    private final Context mContext;
    private String mUid;
    private WindowInsets mWindInsets;

    private ClientMetadata(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public static ClientMetadata getInstance() {
        return sInstance;
    }

    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new ClientMetadata(context);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isNetworkConnected(String url) {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return false;
        }
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public void setWindInsets(WindowInsets windInsets) {
        mWindInsets = windInsets;
    }

    public static int generateViewId() {
        return View.generateViewId();
    }
}
