package com.velrilio.sdk.loader;

public class PrivacyConfig {

    private static final PrivacyConfig instance = new PrivacyConfig();

    private static int userGDPRConsentStatus = 0; // 0 unknown, 1 accepted, 2 denied
    private static boolean personalInfoCollectionAllowed = true;

    private int userAge = 0;
    private int childProtection = 0;
    private boolean adult = true;
    private boolean personalizedAdvertisingOn = true;
    private boolean changeRecommendationState = false;
    private boolean ageRestrictedUser = false;

    public static PrivacyConfig getInstance() {
        return instance;
    }

    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public int getChildProtection() {
        return childProtection;
    }

    public void setChildProtection(int childProtection) {
        this.childProtection = childProtection;
    }

    public static int getUserGDPRConsentStatus() {
        return userGDPRConsentStatus;
    }

    public static void setUserGDPRConsentStatus(int status) {
        userGDPRConsentStatus = status;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean isPersonalizedAdvertisingOn() {
        return personalizedAdvertisingOn;
    }

    public void setPersonalizedAdvertisingOn(boolean personalizedAdvertisingOn) {
        this.personalizedAdvertisingOn = personalizedAdvertisingOn;
    }

    public boolean getChangeRecommendationState() {
        return changeRecommendationState;
    }

    public void setChangeRecommendationState(boolean changeRecommendationState) {
        this.changeRecommendationState = changeRecommendationState;
    }

    public boolean isAgeRestrictedUser() {
        return ageRestrictedUser;
    }

    public void setIsAgeRestrictedUser(boolean ageRestrictedUser) {
        this.ageRestrictedUser = ageRestrictedUser;
    }

    public static boolean isPersonalInfoCollectionAllowed() {
        return personalInfoCollectionAllowed;
    }

    public static void setPersonalInfoCollectionAllowed(boolean allowed) {
        personalInfoCollectionAllowed = allowed;
    }
}
