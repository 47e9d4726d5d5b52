// Stand-in for the Sigmob ad SDK (com.sigmob.windad), written from its callers in com.velrilio.sdk.sigmob.
// The common part of the ads: load answers, bid floor/eCPM and the kept win/loss notifications.
package com.sigmob.windad;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

public abstract class WindBaseAd {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final String placementId;
    protected boolean ready;
    private final WindAdRequest request;
    private int bidFloor;
    private String currency;
    private int bidEcpm;
    private Map<String, Object> winInfo;
    private Map<String, Object> lossInfo;

    protected WindBaseAd(WindAdRequest request) {
        this.request = request;
        this.placementId = request != null ? request.placementId : null;
    }

    public void loadAd() {
        load(false, null);
    }

    public void loadAd(String bidResponse) {
        load(true, bidResponse);
    }

    // answers on the main looper: onLoaded() for a non-empty placement id (and bid response), onLoadError() otherwise
    protected void load(final boolean bid, final String bidResponse) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    onLoadError(new WindAdError(600100, "placementId is empty"));
                } else if (bid && TextUtils.isEmpty(bidResponse)) {
                    onLoadError(new WindAdError(600101, "bid response is empty"));
                } else {
                    ready = true;
                    onLoaded();
                }
            }
        });
    }

    protected abstract void onLoaded();

    protected abstract void onLoadError(WindAdError error);

    public boolean isReady() {
        return ready;
    }

    public String getEcpm() {
        return String.valueOf(bidFloor);
    }

    public void setBidFloor(int bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setBidEcpm(int bidEcpm) {
        this.bidEcpm = bidEcpm;
    }

    public void sendWinNotificationWithInfo(Map<String, Object> info) {
        this.winInfo = info;
    }

    public void sendLossNotificationWithInfo(Map<String, Object> info) {
        this.lossInfo = info;
    }

    public void destroy() {
        ready = false;
    }
}
