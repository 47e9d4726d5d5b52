// Stand-in for com.czhj (the ad platform's common library): volley's default retry policy.
package com.czhj.volley;

public class DefaultRetryPolicy implements RetryPolicy {

    private final int mInitialTimeoutMs;
    private final int mMaxTimeoutMs;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this(initialTimeoutMs, initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mInitialTimeoutMs = initialTimeoutMs;
        mMaxTimeoutMs = maxTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return mInitialTimeoutMs;
    }
}
