package com.velrilio.sdk.base;

public class WMAdapterError {

    private final int code;
    private final String message;

    public WMAdapterError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getExternalErrorCode() {
        return String.valueOf(code);
    }

    @Override
    public String toString() {
        return "{code: " + code + ", message: " + message + "}";
    }
}
