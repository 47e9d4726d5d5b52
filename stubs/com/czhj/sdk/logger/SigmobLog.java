// Stand-in for com.czhj (the ad platform's common library): logger over android.util.Log.
package com.czhj.sdk.logger;

import android.util.Log;

public class SigmobLog {

    private static final String TAG = "sigmob";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
