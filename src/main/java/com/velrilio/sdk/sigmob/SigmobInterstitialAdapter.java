package com.velrilio.sdk.sigmob;

import android.app.Activity;
import android.text.TextUtils;

import com.czhj.sdk.logger.SigmobLog;
import com.sigmob.windad.WindAdBiddingLossReason;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.interstitial.WindInterstitialAdListener;
import com.sigmob.windad.interstitial.WindInterstitialAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class SigmobInterstitialAdapter extends WMCustomInterstitialAdapter implements WindInterstitialAdListener {
    private WindInterstitialAd interstitialAd;

    @Override
    public void destroyAd() {
        if (null != interstitialAd) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public boolean isReady() {
        if (null != interstitialAd) {
            return interstitialAd.isReady();
        } else {
            return false;
        }
    }

    @Override
    public void loadAd(Activity activity, Map<String, Object> options, Map<String, Object> customOptions) {
        try {
            String placementId = (String) customOptions.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd:" + placementId);
            WindInterstitialAdRequest request = new WindInterstitialAdRequest(placementId, getUserId(), options);
            if (!TextUtils.isEmpty(getLoadId())) {
                Map<String, Object> requestOptions = new HashMap<>();
                requestOptions.put("loadId", getLoadId());
                request.setExtOptions(requestOptions);
            }
            interstitialAd = new WindInterstitialAd(request);
            interstitialAd.setWindInterstitialAdListener(this);
            int biddingType = getBiddingType();
            if (biddingType == 1) {
                Object bidFloor = customOptions.get("bidFloor");
                if (null != bidFloor) {
                    interstitialAd.setBidFloor((Integer) bidFloor);
                }
                interstitialAd.setCurrency("CNY");
                interstitialAd.loadAd();
            } else if (biddingType == 0) {
                interstitialAd.loadAd(getHbResponseStr());
            } else {
                interstitialAd.loadAd();
            }
        } catch (Throwable e) {
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(boolean success, String winEcpm) {
        SigmobLog.i(SigmobInterstitialAdapter.class.getSimpleName() + " notifyBiddingResult:" + success + ":" + winEcpm);
        Map<String, Object> ext = new HashMap<>();
        if (null != interstitialAd) {
            ext.put("AUCTION_PRICE", winEcpm);
            ext.put("CURRENCY", "CNY");
            if (success) {
                interstitialAd.sendWinNotificationWithInfo(ext);
            } else {
                ext.put("LOSS_REASON", WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
                ext.put("ADN_ID", "10001");
                interstitialAd.sendLossNotificationWithInfo(ext);
            }
        }
    }

    @Override
    public void onInterstitialAdClicked(String placementId) {
        callVideoAdClick();
    }

    @Override
    public void onInterstitialAdClosed(String placementId) {
        callVideoAdClosed();
    }

    @Override
    public void onInterstitialAdLoadError(WindAdError error, String placementId) {
        SigmobLog.i(SigmobInterstitialAdapter.class.getSimpleName() + " onInterstitialAdLoadError:" + error.toString());
        callLoadFail(new WMAdapterError(error.getErrorCode(), error.getMessage()));
    }

    @Override
    public void onInterstitialAdLoadSuccess(String placementId) {
        SigmobLog.i(SigmobInterstitialAdapter.class.getSimpleName() + " onInterstitialAdLoadSuccess:" + placementId);
        callLoadSuccess();
    }

    @Override
    public void onInterstitialAdPlayEnd(String placementId) {
        callVideoAdPlayComplete();
    }

    @Override
    public void onInterstitialAdPlayError(WindAdError error, String placementId) {
        callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
    }

    @Override
    public void onInterstitialAdPlayStart(String placementId) {
        callVideoAdShow();
    }

    @Override
    public void onInterstitialAdPreLoadFail(String placementId) {

    }

    @Override
    public void onInterstitialAdPreLoadSuccess(String placementId) {
        SigmobLog.i(SigmobInterstitialAdapter.class.getSimpleName() + " onInterstitialAdPreLoadSuccess:" + placementId);
        if (null != interstitialAd) {
            if (getBiddingType() == 1) {
                callLoadBiddingSuccess(new BidPrice(interstitialAd.getEcpm()));
            }
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> options, Map<String, Object> showExtras) {
        try {
            if (null != interstitialAd && interstitialAd.isReady()) {
                if (getBiddingType() == 1) {
                    try {
                        String eCpm = (String) showExtras.get("eCpm");
                        if (null != eCpm) {
                            interstitialAd.setBidEcpm(Integer.parseInt(eCpm));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                interstitialAd.show(options);
            } else {
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "windInterstitialAd is not ready"));
            }
        } catch (Throwable e) {
            callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }

}
