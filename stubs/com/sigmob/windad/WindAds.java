// Stand-in for the Sigmob ad SDK (com.sigmob.windad), written from its callers in com.velrilio.sdk.sigmob.
package com.sigmob.windad;

import android.content.Context;
import android.text.TextUtils;

public class WindAds {
    private static final WindAds instance = new WindAds();
    private Context context;
    private WindAdOptions options;
    private boolean debugEnable;
    private int userAge;
    private boolean adult = true;
    private boolean ageRestrictedUser;
    private int gdprConsentStatus;
    private boolean personalizedAdvertisingOn = true;

    public static String getVersion() {
        return "4.0.0";
    }

    public static WindAds sharedAds() {
        return instance;
    }

    public void setDebugEnable(boolean debugEnable) {
        this.debugEnable = debugEnable;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public void setIsAgeRestrictedUser(boolean ageRestrictedUser) {
        this.ageRestrictedUser = ageRestrictedUser;
    }

    public void setUserGDPRConsentStatus(int status) {
        this.gdprConsentStatus = status;
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        this.personalizedAdvertisingOn = on;
    }

    public boolean isPersonalizedAdvertisingOn() {
        return personalizedAdvertisingOn;
    }

    public boolean startWithOptions(Context context, WindAdOptions options) {
        this.context = context;
        this.options = options;
        return options != null && !TextUtils.isEmpty(options.appId);
    }
}
