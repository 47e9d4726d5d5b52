/*
 * Sends GET requests to tracking urls and records each attempt as an hb_tracking point.
 * reportTracking queues a TrackingRequest whose listener calls commitTracking on both success and
 * failure. commitTracking copies ids from the ADStrategy and the ad request, plus status code,
 * timing, headers and the Base64 body of any HTTP response, into a PointEntityTrack and commits
 * it. The request passes Volley's NetworkResponse through unchanged, and notifyResponse hands it
 * to the listener.
 */
package com.velrilio.sdk.strategy;

import android.text.TextUtils;
import android.util.Base64;

import com.czhj.sdk.common.network.Networking;
import com.czhj.sdk.common.network.SigmobRequest;
import com.czhj.volley.DefaultRetryPolicy;
import com.czhj.volley.NetworkResponse;
import com.czhj.volley.Request;
import com.czhj.volley.Response;
import com.czhj.volley.VolleyError;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.point.PointEntityTrack;

public class TrackingRequest extends SigmobRequest {

    /**
     * Failures arrive through the inherited onErrorResponse and successful sends through
     * onTrackingSuccess; reportTracking handles both by committing a tracking point.
     */
    public static interface TrackingListener extends Response.ErrorListener {

        /**
         * Called when the tracking request has been sent successfully.
         */
        void onTrackingSuccess(NetworkResponse response);
    }

    private final TrackingListener listener;

    public TrackingRequest(String url, TrackingListener listener) {
        // Uses a default timeout of 10000 ms.
        this(url, 10000, listener);
    }

    public TrackingRequest(final String url, int timeout, TrackingListener listener) {
        super(url, Request.Method.GET, listener);
        this.listener = listener;
        // Server error responses are put through the retry policy instead of failing at once.
        setShouldRetryServerErrors(true);
        setRetryPolicy(new DefaultRetryPolicy(timeout, 10 * 1000, 0, 0.0F));
        setShouldCache(false);
    }

    public static void reportTracking(final String url, final String trackingType, final ADStrategy adStrategy, final WindMillAdRequest windMillAdRequest ) {
        // An empty or null url sends nothing and records no tracking point.
        if (!TextUtils.isEmpty(url)) {
            TrackingRequest trackingRequest = new TrackingRequest(url, new TrackingListener() {

                @Override
                public void onTrackingSuccess(NetworkResponse response) {
                    commitTracking(url, trackingType, adStrategy, windMillAdRequest, response);
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // When the error is null or carries no HTTP response, the point is committed
                    // without the response fields.
                    NetworkResponse networkResponse = null ;
                    if (volleyError != null){
                        networkResponse = volleyError.networkResponse;
                    }
                    commitTracking(url, trackingType, adStrategy, windMillAdRequest, networkResponse);
                }
            });
            // Without a request queue the request is dropped and no tracking point is recorded.
            if (Networking.getRequestQueue() != null) {
                Networking.getRequestQueue().add(trackingRequest);
            }

        }
    }

    /**
     * windMillAdRequest must not be null because its placement id and ad type name the point; the
     * numeric strategy ids are sent as text through String.valueOf.
     */
    public static void commitTracking(String url, String trackingType, ADStrategy adStrategy, WindMillAdRequest windMillAdRequest, NetworkResponse response) {
        PointEntityTrack track = PointEntityTrack.WindTracking("hb_tracking", windMillAdRequest.getPlacementId(), String.valueOf(windMillAdRequest.getAdType()));
        track.setUrl(url);
        track.setTracking_type(trackingType);
        if (adStrategy != null) {
            track.setPlatform(adStrategy.getName());
            track.setAggr_channel_id(String.valueOf(adStrategy.getChannel_id()));
            track.setAggr_appid(adStrategy.getAppId());
            track.setAggr_placement_id(adStrategy.getPlacement_id());
            track.setAggr_waterfall_id(String.valueOf(adStrategy.getElement_id()));
            track.setGroup_id(String.valueOf(adStrategy.getStrategy_id()));
            track.setRule_id(adStrategy.getRule_id());
            track.setAb_test(String.valueOf(adStrategy.getAb_flag()));
            track.setExperiment_id(String.valueOf(adStrategy.getExperiment_id()));
            track.setSub_experiment_id(String.valueOf(adStrategy.getSub_experiment_id()));
            track.setLoad_id(adStrategy.getSig_load_id());
            if (adStrategy.getHbResponse() != null) {
                track.setHb_id(adStrategy.getHbResponse().getHb_id());
            }
        }
        if (response != null) {
            // The response body is stored as single-line Base64, or null when the response had no
            // data.
            track.setResponse(response.data != null ? Base64.encodeToString(response.data, Base64.NO_WRAP) : null);
            track.setHttp_code(String.valueOf(response.statusCode));
            track.setTime_spend(String.valueOf(response.networkTimeMs));
            track.setContent_type(response.headers.get("Content-Type"));
            track.setContent_length(response.headers.get("Content-Length"));
        }
        track.commit();
    }

    /**
     * The listener is read under the lock inherited from the parent request, and only then invoked
     * outside the lock.
     */
    protected void notifyResponse(NetworkResponse response) {
        final TrackingListener localListener;
        synchronized (mLock) {
            localListener = listener;
        }
        WMLogUtil.i(WMLogUtil.TAG, "send tracking: " + getUrl() + " success");

        if (localListener != null) {
            localListener.onTrackingSuccess(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        WMLogUtil.e("send tracking: " + getUrl() + " fail");
        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(Object response) {
        notifyResponse((NetworkResponse) response);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The raw NetworkResponse is returned as the result with no cache entry, so
        // deliverResponse receives exactly what the server sent.
        return Response.success(response, null);
    }

    @Override
    public int getMaxLength() {
        return 100;
    }
}
