// Stand-in for com.czhj (the ad platform's common library): volley's retry policy.
package com.czhj.volley;

public interface RetryPolicy {

    int getCurrentTimeout();
}
