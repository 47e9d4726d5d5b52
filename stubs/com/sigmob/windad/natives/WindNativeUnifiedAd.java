// Stand-in for the Sigmob ad SDK (com.sigmob.windad), written from its callers in com.velrilio.sdk.sigmob.
package com.sigmob.windad.natives;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindBaseAd;

import java.util.ArrayList;
import java.util.List;

public class WindNativeUnifiedAd extends WindBaseAd {
    private WindNativeAdLoadListener listener;
    private int count;

    public interface WindNativeAdLoadListener {
        void onAdError(WindAdError error, String placementId);

        void onAdLoad(List<WindNativeAdData> list, String placementId);
    }

    public WindNativeUnifiedAd(WindNativeAdRequest request) {
        super(request);
    }

    public void setNativeAdLoadListener(WindNativeAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(int count) {
        this.count = count;
        load(false, null);
    }

    public void loadAd(String bidResponse) {
        this.count = 1;
        load(true, bidResponse);
    }

    @Override
    protected void onLoaded() {
        List<WindNativeAdData> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new WindNativeAdData(handler, "title-" + placementId + "-" + i, "desc-" + placementId + "-" + i,
                    "https://example.com/icon-" + placementId + "-" + i + ".png", "Open"));
        }
        if (listener != null) {
            listener.onAdLoad(list, placementId);
        }
    }

    @Override
    protected void onLoadError(WindAdError error) {
        if (listener != null) {
            listener.onAdError(error, placementId);
        }
    }
}
