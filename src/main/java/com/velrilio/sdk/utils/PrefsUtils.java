package com.velrilio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("velrilio_sdk_prefs", Context.MODE_PRIVATE);
    }
}
