package com.velrilio.sdk.strategy;

import com.czhj.sdk.common.network.SigmobRequest;
import com.czhj.volley.NetworkResponse;
import com.czhj.volley.ParseError;
import com.czhj.volley.Request;
import com.czhj.volley.Response;
import com.velrilio.sdk.models.SdkConfigResponse;

public class ConfigRequest extends SigmobRequest {

    public interface ConfigResponseListener extends Response.ErrorListener {
        void onConfigResponse(SdkConfigResponse response);
    }

    private final ConfigResponseListener listener;

    public ConfigRequest(String url, ConfigResponseListener listener) {
        super(url, Request.Method.GET, listener);
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    protected void deliverResponse(Object response) {
        if (listener != null) {
            listener.onConfigResponse((SdkConfigResponse) response);
        }
    }

    @Override
    protected Response<SdkConfigResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(SdkConfigResponse.ADAPTER.decode(response.data), null);
        } catch (Throwable throwable) {
            return Response.error(new ParseError(throwable));
        }
    }
}
