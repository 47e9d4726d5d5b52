/*
 * Adapts a Sigmob splash ad to the mediation layer's custom splash adapter. loadAd builds a
 * WindSplashAD with this object as listener and starts loading according to the bidding type, and
 * the listener methods forward Sigmob events to the base class's call methods. The splashAd field
 * is shared by loading, showing and bidding notifications. For bidding type 1 the bid price is
 * reported in the load-success callback before load success itself, and the show-time eCPM and the
 * win or loss result are sent back to the same ad.
 */
package com.velrilio.sdk.sigmob;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.czhj.sdk.logger.SigmobLog;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;
import com.sigmob.windad.WindAdBiddingLossReason;
import com.sigmob.windad.WindAdError;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class SigmobSplashAdapter extends WMCustomSplashAdapter implements WindSplashADListener {

    /**
     * Set by loadAd and cleared by destroyAd; while it is null, isReady is false, showAd reports a
     * show error and notifyBiddingResult sends nothing.
     */
    private WindSplashAD splashAd;

    public SigmobSplashAdapter() {

    }

    @Override
    public void destroyAd() {
        if (splashAd != null) {
            splashAd = null;
        }
    }

    @Override
    public boolean isReady() {
        return splashAd != null && splashAd.isReady();
    }

    @Override
    public void loadAd(Activity activity, ViewGroup adContainer, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            String placementId = (String) serverExtras.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd:" + placementId);
            // The request receives serverExtras as its extras map, the same map that supplies
            // placementId and bidFloor.
            WindSplashAdRequest splashAdRequest = new WindSplashAdRequest(placementId, getUserId(), serverExtras);
            if (!TextUtils.isEmpty(getLoadId())) {
                Map<String, Object> options = new HashMap<>();
                options.put("loadId", getLoadId());
                splashAdRequest.setExtOptions(options);
            }
            // Auto-hiding is disabled on the request before the ad is constructed from it.
            splashAdRequest.setDisableAutoHideAd(true);
            // This adapter is passed as listener at construction, before loading starts, so load
            // callbacks reach it.
            splashAd = new WindSplashAD(splashAdRequest, this);
            // type 0 loads from the bid response string, type 1 applies the bid floor first
            int biddingType = getBiddingType();
            if (biddingType == 0) {
                splashAd.loadAd(getHbResponseStr());
            } else if (biddingType == 1) {
                Object bidFloor = serverExtras.get("bidFloor");
                if (bidFloor != null) {
                    // bidFloor must unbox to an int; a value of any other type throws
                    // ClassCastException, which is reported through callLoadFail.
                    splashAd.setBidFloor(((int) bidFloor));
                }
                splashAd.setCurrency("CNY");
                splashAd.loadAd();
            } else {
                // Other bidding types load with no bid response, floor or currency.
                splashAd.loadAd();
            }
        } catch (Exception e) {
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(boolean win, String price) {
        SigmobLog.i(SigmobSplashAdapter.class.getSimpleName() + " notifyBiddingResult:" + win + ":" + price);
        Map<String, Object> biddingResults = new HashMap<>();
        if (splashAd != null) {
            biddingResults.put("AUCTION_PRICE", price);
            biddingResults.put("CURRENCY", "CNY");
            if (win) {
                splashAd.sendWinNotificationWithInfo(biddingResults);
            } else {
                // A loss always carries the low-price reason and the fixed ADN_ID string in
                // addition to the price and currency.
                biddingResults.put("LOSS_REASON", WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
                biddingResults.put("ADN_ID", "10001");
                splashAd.sendLossNotificationWithInfo(biddingResults);
            }
        }
    }

    @Override
    public void onSplashAdClick(String placementId) {
        callSplashAdClick();
    }

    @Override
    public void onSplashAdClose(String placementId) {
        callSplashAdClosed();
    }

    @Override
    public void onSplashAdLoadFail(WindAdError error, String placementId) {
        SigmobLog.i(SigmobSplashAdapter.class.getSimpleName() + " onSplashAdLoadFail:" + error.toString());
        callLoadFail(new WMAdapterError(error.getErrorCode(), error.getMessage()));

    }

    @Override
    public void onSplashAdLoadSuccess(String placementId) {
        SigmobLog.i(SigmobSplashAdapter.class.getSimpleName() + " onSplashAdLoadSuccess:" + placementId);
        // For type 1 the price is reported first, so the bid is known before load success is
        // signalled; other types report only success.
        if (splashAd != null && getBiddingType() == 1) {
            callLoadBiddingSuccess(new BidPrice(splashAd.getEcpm()));
        }
        callLoadSuccess();
    }

    @Override
    public void onSplashAdShow(String placementId) {
        callSplashAdShow();
    }

    @Override
    public void onSplashAdShowError(WindAdError error, String placementId) {
        callSplashAdShowError(new WMAdapterError(error.getErrorCode(), error.getMessage()));

    }

    @Override
    public void onSplashAdSkip(String placementId) {
        callSplashAdSkipped();
    }


    @Override
    public void showAd(Activity activity, ViewGroup adContainer, Map<String, Object> showExtras) {
        try {
            // Only null is checked before showing; isReady is not consulted here.
            if (splashAd != null) {
                if (getBiddingType() == 1) {
                    try {
                        // A numeric String such as "150" becomes a bid eCPM of 150; a wrong type
                        // or unparsable text is logged and the ad is still shown.
                        Object price = showExtras.get("eCpm");
                        if (price != null) {
                            splashAd.setBidEcpm(Integer.parseInt((String) price));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                splashAd.show(adContainer);
            } else {
                callSplashAdShowError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "mSplashAd is not ready"));
            }
        } catch (Throwable e) {
            // Anything thrown by show is reported as a show error rather than propagating to the
            // caller.
            callSplashAdShowError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }


}
