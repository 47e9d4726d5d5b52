package com.velrilio.sdk.sigmob;

import android.content.Context;
import android.text.TextUtils;

import com.czhj.sdk.logger.SigmobLog;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;
import com.velrilio.sdk.loader.PrivacyConfig;

import java.util.HashMap;
import java.util.Map;

public class SigmobProxyAdapter extends WMCustomAdapterProxy {

    @Override
    public int getAdapterSdkVersion() {
        return 20000;
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> options, Map<String, Object> customOptions) {
        SigmobLog.i(SigmobProxyAdapter.class.getSimpleName() + " getBiddingToken");
        Map<String, String> params = new HashMap<>();
        params.put("sdkVersion", WindAds.getVersion());
        return params;
    }

    @Override
    public String getNetworkSdkVersion() {
        return WindAds.getVersion();
    }

    @Override
    public void initializeADN(Context context, Map<String, Object> appOptions) {
        try {
            String appId = (String) appOptions.get("appId");
            String apiKey = (String) appOptions.get("apiKey");
            SigmobLog.i(getClass().getSimpleName() + " initializeADN:" + appId);
            if (TextUtils.isEmpty(appId)) {
                appId = WindMillAd.sharedAds().getAppId();
            }
            WindAds windAds = WindAds.sharedAds();
            windAds.setDebugEnable(WMLogUtil.isEnableLog);
            windAds.setUserAge(PrivacyConfig.getInstance().getUserAge());
            windAds.setAdult(PrivacyConfig.getInstance().isAdult());
            windAds.setIsAgeRestrictedUser(PrivacyConfig.getInstance().isAgeRestrictedUser());
            windAds.setUserGDPRConsentStatus(PrivacyConfig.getUserGDPRConsentStatus());
            windAds.setPersonalizedAdvertisingOn(PrivacyConfig.getInstance().isPersonalizedAdvertisingOn());
            windAds.startWithOptions(context, new WindAdOptions(appId, apiKey));
            callInitSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
        }
    }

    @Override
    public void notifyPrivacyStatusChange() {
        try {
            SigmobLog.i(getClass().getSimpleName() + " notifyPrivacyStatusChange");
            WindAds windAds = WindAds.sharedAds();
            boolean adnPersonalizedOn = windAds.isPersonalizedAdvertisingOn();
            boolean personalizedOn = WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
            if (adnPersonalizedOn != personalizedOn) {
                windAds.setPersonalizedAdvertisingOn(personalizedOn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 1;
    }

}
