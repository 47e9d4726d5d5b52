/*
 * Adapts a Sigmob rewarded video ad to the mediation layer's custom reward adapter. loadAd builds
 * a WindRewardVideoAd and registers this object as its listener, and each Sigmob callback is
 * forwarded to the matching call method of the base class. The single rewardVideoAd field is
 * shared by loading, showing, bidding notifications and destroyAd. For bidding type 1 the price is
 * reported from the preload-success callback, and the win or loss result and the show-time eCPM
 * are pushed back to the same ad.
 */
package com.velrilio.sdk.sigmob;

import android.app.Activity;
import android.text.TextUtils;

import com.czhj.sdk.logger.SigmobLog;
import com.sigmob.windad.WindAdBiddingLossReason;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.rewardVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardVideo.WindRewardInfo;
import com.sigmob.windad.rewardVideo.WindRewardVideoAd;
import com.sigmob.windad.rewardVideo.WindRewardVideoAdListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

//激励视频广告
public class SigmobRewardVideoAdapter extends WMCustomRewardAdapter implements WindRewardVideoAdListener {
    /**
     * Set by loadAd and nulled by destroyAd; each method that uses it checks for null first, and
     * isReady also requires the ad itself to report ready.
     */
    private WindRewardVideoAd rewardVideoAd;

    public SigmobRewardVideoAdapter() {

    }

    @Override
    public void destroyAd() {
        if (rewardVideoAd != null) {
            rewardVideoAd.destroy();
            rewardVideoAd = null;
        }
    }

    @Override
    public boolean isReady() {
        return rewardVideoAd != null && rewardVideoAd.isReady();
    }

    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // The placement id comes from serverExtras, while localExtras travel inside the
            // request; if the key is missing, null is passed on as the placement id.
            String placementId = (String) serverExtras.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd:" + placementId);
            WindRewardAdRequest request = new WindRewardAdRequest(placementId, getUserId(), localExtras);
            if (!TextUtils.isEmpty(getLoadId())) {
                Map<String, Object> options = new HashMap<>();
                options.put("loadId", getLoadId());
                request.setExtOptions(options);
            }
            rewardVideoAd = new WindRewardVideoAd(request);
            // Registered before loading starts, so load callbacks from this ad reach the call
            // methods below.
            rewardVideoAd.setWindRewardVideoAdListener(this);
            // type 0 loads from the bid response string, type 1 applies the bid floor first
            int biddingType = getBiddingType();
            if (biddingType == 0) {
                rewardVideoAd.loadAd(getHbResponseStr());
            } else if (biddingType == 1) {
                Object bidFloor = serverExtras.get("bidFloor");
                if (bidFloor != null) {
                    // bidFloor must be an Integer; any other type throws ClassCastException, which
                    // is caught below and reported as a load failure.
                    rewardVideoAd.setBidFloor(((int) bidFloor));
                }
                rewardVideoAd.setCurrency("CNY");
                rewardVideoAd.loadAd();
            } else {
                // Bidding types other than 0 and 1 load with no bid response, floor or currency.
                rewardVideoAd.loadAd();
            }
        } catch (Throwable e) {
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }


    @Override
    public void notifyBiddingResult(boolean win, String price) {
        SigmobLog.i(SigmobRewardVideoAdapter.class.getSimpleName() + " notifyBiddingResult:" + win + ":" + price);
        // The map is built even when there is no ad, but in that case it is discarded and no
        // notification is sent.
        Map<String, Object> biddingResults = new HashMap<>();
        if (rewardVideoAd != null) {
            biddingResults.put("AUCTION_PRICE", price);
            biddingResults.put("CURRENCY", "CNY");
            if (win) {
                rewardVideoAd.sendWinNotificationWithInfo(biddingResults);
            } else {
                // A loss always carries the low-price reason code and the fixed ADN_ID string on
                // top of the price and currency.
                biddingResults.put("LOSS_REASON", WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
                biddingResults.put("ADN_ID", "10001");
                rewardVideoAd.sendLossNotificationWithInfo(biddingResults);
            }
        }
    }

    @Override
    public void onRewardAdClicked(String placementId) {
        callVideoAdClick();
    }

    @Override
    public void onRewardAdClosed(String placementId) {
        callVideoAdClosed();
    }

    @Override
    public void onRewardAdLoadError(WindAdError error, String placementId) {
        SigmobLog.i(SigmobRewardVideoAdapter.class.getSimpleName() + " onRewardAdLoadError:" + error.toString());
        callLoadFail(new WMAdapterError(error.getErrorCode(), error.getMessage()));
    }

    @Override
    public void onRewardAdLoadSuccess(String placementId) {
        SigmobLog.i(SigmobRewardVideoAdapter.class.getSimpleName() + " onRewardAdLoadSuccess:" + placementId);
        callLoadSuccess();
    }

    @Override
    public void onRewardAdPlayEnd(String placementId) {
        callVideoAdPlayComplete();
    }

    @Override
    public void onRewardAdPlayError(WindAdError error, String placementId) {
        callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
    }

    @Override
    public void onRewardAdPlayStart(String placementId) {
        callVideoAdShow();
    }

    @Override
    public void onRewardAdPreLoadFail(String placementId) {

    }

    @Override
    public void onRewardAdPreLoadSuccess(String placementId) {
        SigmobLog.i(SigmobRewardVideoAdapter.class.getSimpleName() + " onRewardAdPreLoadSuccess:" + placementId);
        // Only bidding type 1 reports a price here, taken from the ad's eCPM; load success itself
        // is reported separately from onRewardAdLoadSuccess.
        if (rewardVideoAd != null && getBiddingType() == 1) {
            callLoadBiddingSuccess(new BidPrice(rewardVideoAd.getEcpm()));
        }
    }

    @Override
    public void onRewardAdRewarded(WindRewardInfo info, String placementId) {
        // Whether the reward is granted comes from the SDK's reward info, so a rewarded callback
        // can still pass false.
        callVideoAdReward(info.isReward());
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> options, Map<String, Object> showExtras) {
        try {
            if (rewardVideoAd != null && rewardVideoAd.isReady()) {
                if (getBiddingType() == 1) {
                    try {
                        // For type 1 the eCPM must be a numeric String, so "120" sets a bid eCPM
                        // of 120. A non-String value or unparsable text is caught here and logged,
                        // and the ad is shown without it.
                        Object price = showExtras.get("eCpm");
                        if (price != null) {
                            rewardVideoAd.setBidEcpm(Integer.parseInt((String) price));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                rewardVideoAd.show(options);
            } else {
                // A show request before a successful load, or after destroyAd, is reported as a
                // play error instead of throwing.
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "rewardVideoAd is not ready"));
            }
        } catch (Throwable e) {
            callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }
}
