package com.velrilio.sdk.point;

public class PointEntityWMError extends PointEntityWind {

    private String error_code;
    private String external_error_code;
    private String error_message;

    public static PointEntityWMError WindError(String category, String subCategory, int errorCode, String message) {
        PointEntityWMError error = new PointEntityWMError();
        error.setCategory(category);
        error.setSub_category(subCategory);
        error.setError_code(String.valueOf(errorCode));
        error.setError_message(message);
        return error;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setExternal_error_code(String external_error_code) {
        this.external_error_code = external_error_code;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }
}
