// Stand-in for com.czhj (the ad platform's common library): builders of the request messages, filled from the device.
package com.czhj.sdk.common.models;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.czhj.sdk.common.ClientMetadata;

public class ModelBuilderCreator {

    private static Context context() {
        return ClientMetadata.getInstance() != null ? ClientMetadata.getInstance().getContext() : null;
    }

    private static String text(String value) {
        return value != null ? value : "";
    }

    public static App.Builder createApp() {
        App.Builder builder = new App.Builder();
        Context context = context();
        if (context != null) {
            builder.app_package(text(context.getPackageName()));
            try {
                builder.app_version(text(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
            } catch (Throwable t) {
            }
        }
        return builder;
    }

    public static Device.Builder createDevice() {
        Device.Builder builder = new Device.Builder();
        builder.os_version(text(Build.VERSION.RELEASE));
        builder.model(text(Build.MODEL));
        Context context = context();
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            builder.screen_width(metrics.widthPixels);
            builder.screen_height(metrics.heightPixels);
        }
        return builder;
    }

    public static DeviceId.Builder createDeviceId() {
        return new DeviceId.Builder();
    }

    public static Network.Builder createNetwork() {
        Network.Builder builder = new Network.Builder();
        Context context = context();
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    builder.connection_type(text(info.getTypeName()));
                }
            } catch (Throwable t) {
            }
        }
        return builder;
    }

    public static AdSlot.Builder createAdSlot() {
        return new AdSlot.Builder();
    }
}
