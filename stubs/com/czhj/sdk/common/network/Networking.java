// Stand-in for com.czhj (the ad platform's common library): holder of the shared request queue.
package com.czhj.sdk.common.network;

import android.content.Context;

import com.czhj.volley.RequestQueue;

public class Networking {

    private static volatile RequestQueue sRequestQueue;

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }

    public static synchronized void initialize(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = new RequestQueue();
        }
    }
}
