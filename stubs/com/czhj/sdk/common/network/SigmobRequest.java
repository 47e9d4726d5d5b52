// Stand-in for com.czhj (the ad platform's common library): base of the SDK's requests.
package com.czhj.sdk.common.network;

import com.czhj.volley.Request;
import com.czhj.volley.Response;

public abstract class SigmobRequest<T> extends Request<T> {

    public SigmobRequest(String url, int method, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    public int getMaxLength() {
        return 0;
    }
}
