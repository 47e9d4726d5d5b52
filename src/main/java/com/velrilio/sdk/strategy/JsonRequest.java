package com.velrilio.sdk.strategy;

import com.czhj.sdk.common.network.Networking;
import com.czhj.sdk.common.network.SigmobRequest;
import com.czhj.volley.NetworkResponse;
import com.czhj.volley.Request;
import com.czhj.volley.RequestQueue;
import com.czhj.volley.Response;
import com.czhj.volley.VolleyError;

import java.nio.charset.Charset;

public class JsonRequest extends SigmobRequest {

    public interface JsonResponseListener {
        void onSuccess();

        void onError(VolleyError error);
    }

    private final String json;
    private final JsonResponseListener listener;

    private JsonRequest(String url, String json, final JsonResponseListener listener) {
        super(url, Request.Method.POST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
        this.json = json;
        this.listener = listener;
        setShouldCache(false);
    }

    public static void post(String url, String json, JsonResponseListener listener) {
        RequestQueue requestQueue = Networking.getRequestQueue();
        if (requestQueue == null) {
            if (listener != null) {
                listener.onError(new VolleyError("RequestQueue is null"));
            }
            return;
        }
        requestQueue.add(new JsonRequest(url, json, listener));
    }

    @Override
    public byte[] getBody() {
        return json == null ? null : json.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    protected void deliverResponse(Object response) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, null);
    }
}
