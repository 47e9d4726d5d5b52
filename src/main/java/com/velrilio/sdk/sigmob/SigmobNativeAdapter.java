package com.velrilio.sdk.sigmob;

import android.content.Context;

import com.czhj.sdk.logger.SigmobLog;
import com.sigmob.windad.WindAdBiddingLossReason;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SigmobNativeAdapter extends WMCustomNativeAdapter implements SigmobNativeCallbacks.LoadCallback {
    private SigmobNativeAdapter2 nativeLoader;

    @Override
    public void onLoadFail(WMAdapterError error) {
        SigmobLog.i(SigmobNativeAdapter.class.getSimpleName() + " onNativeAdFailToLoad:" + error.toString());
        callLoadFail(error);
    }

    @Override
    public void onLoadSuccess(List<WMNativeAdData> ads, String ecpm) {
        SigmobLog.i(SigmobNativeAdapter.class.getSimpleName() + " onNativeAdLoadSuccess:" + ecpm);
        if (null != nativeLoader) {
            if (getBiddingType() == 1) {
                callLoadBiddingSuccess(new BidPrice(ecpm));
            }
        }
        callLoadSuccess(ads);
    }

    @Override
    public void destroyAd() {
        if (nativeLoader != null) {
            nativeLoader.destroy();
            nativeLoader = null;
        }
    }
    @Override
    public List<WMNativeAdData> getNativeAdDataList() {
        return nativeLoader != null ? nativeLoader.getNativeAdDataList() : null;
    }

    @Override
    public boolean isReady() {
        return nativeLoader != null && nativeLoader.isReady();
    }

    @Override
    public void loadAd(Context context, Map<String, Object> options, Map<String, Object> customOptions) {
        try {
            String placementId = (String) customOptions.get("placementId");
            int nativeAdType = getNativeAdType();

            SigmobLog.i(getClass().getSimpleName() + " loadAd:" + placementId + ":" + nativeAdType);
            if (nativeAdType != 1) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "not support nativeAdType"));
                return;
            }
            nativeLoader = new SigmobNativeAdapter2(this, this);
            nativeLoader.loadAd(placementId, options, customOptions);
        } catch (Throwable error) {
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), error.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(boolean success, String winEcpm) {
        SigmobLog.i(SigmobNativeAdapter.class.getSimpleName() + " notifyBiddingResult:" + success + ":" + winEcpm);
        Map<String, Object> ext = new HashMap<>();
        if (null != nativeLoader) {
            ext.put("AUCTION_PRICE", winEcpm);
            ext.put("CURRENCY", "CNY");
            if (success) {
                nativeLoader.sendWinNotification(ext);
            } else {
                ext.put("LOSS_REASON", WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
                ext.put("ADN_ID", "10001");
                nativeLoader.sendLossNotification(ext);
            }
        }
    }
}
