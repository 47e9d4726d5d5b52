// Stand-in for com.czhj (the ad platform's common library): volley's header parser (no cache here: the entry is the headers).
package com.czhj.volley.toolbox;

import com.czhj.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {

    public static Map<String, String> parseCacheHeaders(NetworkResponse response) {
        return response.headers;
    }
}
