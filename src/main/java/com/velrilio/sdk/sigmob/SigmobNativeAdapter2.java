/*
 * Wraps a Sigmob unified native ad request for the mediation layer and turns what it returns into
 * a list of SigmobNativeAdData that is handed to a LoadCallback. loadAd builds the request,
 * attaches a load listener, and then starts loading in one of three ways chosen by the adapter's
 * bidding type. The listener fills adList and reports either success with the ad's eCPM or
 * failure. The same unifiedAd instance later receives win or loss notifications and is released by
 * destroy, while adList backs isReady and getNativeAdDataList.
 */
package com.velrilio.sdk.sigmob;

import android.text.TextUtils;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.WindNativeAdData;
import com.sigmob.windad.natives.WindNativeAdRequest;
import com.sigmob.windad.natives.WindNativeUnifiedAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SigmobNativeAdapter2 extends SigmobNativeCallbacks {
    /**
     * Supplies the user id, load id, bidding type, bid response string and ad count for each
     * request, and is also passed to each wrapped ad data.
     */
    private WMCustomNativeAdapter adapter;
    /**
     * onLoadSuccess receives this same list object and getNativeAdDataList returns it too, so a
     * clear in a later loadAd is seen through both references.
     */
    private List<WMNativeAdData> adList = new ArrayList<>();
    /**
     * Replaced on every loadAd and set to null by destroy; while it is null the win and loss
     * notification methods do nothing.
     */
    private WindNativeUnifiedAd unifiedAd;
    /**
     * May be null; every report to it is guarded by a null check, so with no callback the results
     * are dropped.
     */
    private LoadCallback callback;

    public SigmobNativeAdapter2(WMCustomNativeAdapter adapter, LoadCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    public void loadAd(String placementId, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // Emptied first so isReady reports false until the new load delivers ads, and results
            // from an earlier load are not mixed in.
            adList.clear();
            WindNativeAdRequest adRequest = new WindNativeAdRequest(placementId, adapter.getUserId(), localExtras);
            // The load id is forwarded only when it is non-empty, as the single "loadId" entry of
            // the request's extended options.
            if (!TextUtils.isEmpty(adapter.getLoadId())) {
                Map<String, Object> options = new HashMap<>();
                options.put("loadId", adapter.getLoadId());
                adRequest.setExtOptions(options);
            }
            unifiedAd = new WindNativeUnifiedAd(adRequest);
            unifiedAd.setNativeAdLoadListener(new WindNativeUnifiedAd.WindNativeAdLoadListener() {
                @Override
                public void onAdError(WindAdError error, String placementId) {
                    if (callback != null) {
                        callback.onLoadFail(new WMAdapterError(error.getErrorCode(), error.getMessage()));
                    }
                }

                @Override
                public void onAdLoad(List<WindNativeAdData> list, String placementId) {
                    // A null or empty list counts as a load failure, reported with the adapter
                    // load error code and the placement id in the message.
                    if (list != null && !list.isEmpty()) {
                        for (int i = 0; i < list.size(); i++) {
                            WindNativeAdData nativeAdData = list.get(i);
                            SigmobNativeAdData data = new SigmobNativeAdData(adapter, nativeAdData);
                            adList.add(data);
                        }
                        if (callback != null) {
                            // The eCPM is read from unifiedAd when the callback runs, after every
                            // ad in the list has been wrapped and appended.
                            callback.onLoadSuccess(adList, unifiedAd.getEcpm());
                        }
                    } else {
                        if (callback != null) {
                            WMAdapterError error = new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "list is null or size be 0 " + placementId);
                            callback.onLoadFail(error);
                        }
                    }
                }
            });
            // type 0 loads from the bid response string, type 1 applies the bid floor first
            int biddingType = adapter.getBiddingType();
            if (biddingType == 0) {
                unifiedAd.loadAd(adapter.getHbResponseStr());
            } else if (biddingType == 1) {
                // bidFloor must unbox to an int; a value of any other type throws
                // ClassCastException, which the catch below turns into onLoadFail. The currency is
                // set even when no floor is given.
                Object bidFloor = serverExtras.get("bidFloor");
                if (bidFloor != null) {
                    unifiedAd.setBidFloor(((int) bidFloor));
                }
                unifiedAd.setCurrency("CNY");
                unifiedAd.loadAd(adapter.getAdCount());
            } else {
                // Any other bidding type loads the ad count as type 1 does, but sets no floor or
                // currency.
                unifiedAd.loadAd(adapter.getAdCount());
            }
        } catch (Throwable e) {
            // Exceptions from building the request or starting the load go through the same
            // failure path as SDK load errors.
            if (callback != null) {
                callback.onLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
            }
        }
    }

    @Override
    public void sendWinNotification(Map<String, Object> winResponseMap) {
        if (unifiedAd != null) {
            unifiedAd.sendWinNotificationWithInfo(winResponseMap);
        }
    }

    @Override
    public boolean isReady() {
        return adList.size() > 0;
    }

    @Override
    public void destroy() {
        // destroy leaves adList untouched, so isReady and getNativeAdDataList still reflect the
        // last successful load.
        if (unifiedAd != null) {
            unifiedAd.destroy();
            unifiedAd = null;
        }

    }

    @Override
    public void sendLossNotification(Map<String, Object> lossResponseMap) {
        if (unifiedAd != null) {
            unifiedAd.sendLossNotificationWithInfo(lossResponseMap);
        }
    }

    @Override
    public List<WMNativeAdData> getNativeAdDataList() {
        return adList;
    }

}
