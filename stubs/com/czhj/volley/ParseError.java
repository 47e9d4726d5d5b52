// Stand-in for com.czhj (the ad platform's common library): volley's parse error.
package com.czhj.volley;

public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
