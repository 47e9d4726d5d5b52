package com.velrilio.sdk;

public enum WindMillError {

    ERROR_NOT_INIT(600100, "SDK is not initialized, call WindMillAd.startWithAppId first"),
    ERROR_PLACEMENT_ID_IS_EMPTY(600101, "placement id is empty"),
    ERROR_GDPR_DENIED(600102, "GDPR consent denied"),
    ERROR_NETWORK(600103, "network error"),
    ERROR_STRATEGY_REQUEST(600104, "strategy request error"),
    ERROR_NULL_STRATEGY(600105, "strategy is empty"),
    ERROR_AD_REQUEST(600106, "ad request error"),
    ERROR_AD_NO_FILL(600107, "no ad filled"),
    ERROR_AD_LOAD_FAIL_LOADING(600108, "ad is loading, load again later"),
    ERROR_AD_LOAD_FAIL_INTERVAL(600109, "ad load interval is too short"),
    ERROR_AD_LOAD_FRE_FILTER(600110, "ad filtered by frequency limit"),
    ERROR_LOAD_AD_TIME_OUT(600111, "ad load timed out"),
    ERROR_CHANNEL_LOAD_AD_TIME_OUT(600112, "network ad load timed out"),
    ERROR_NOT_FOUND_ADAPTER(600113, "adapter not found"),
    ERROR_AD_ADAPTER_LOAD(600114, "adapter load error"),
    ERROR_AD_ADAPTER_PLAY(600115, "adapter play error"),
    ERROR_AD_NOT_READY(600116, "ad is not ready"),
    ERROR_AD_PLAY(600117, "ad play error"),
    ERROR_AD_COUNT_IS_EMPTY(600118, "native ad count is empty");

    private final int errorCode;
    private String message;

    WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "WindMillError{errorCode=" + errorCode + ", message='" + message + "'}";
    }
}
