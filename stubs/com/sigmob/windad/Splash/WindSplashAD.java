// Stand-in for the Sigmob ad SDK (com.sigmob.windad), written from its callers in com.velrilio.sdk.sigmob.
package com.sigmob.windad.Splash;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindBaseAd;

public class WindSplashAD extends WindBaseAd {
    private final WindSplashADListener listener;

    public WindSplashAD(WindSplashAdRequest request, WindSplashADListener listener) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        if (listener != null) {
            listener.onSplashAdLoadSuccess(placementId);
        }
    }

    @Override
    protected void onLoadError(WindAdError error) {
        if (listener != null) {
            listener.onSplashAdLoadFail(error, placementId);
        }
    }

    // adds a plain coloured view to the container, reports the show, and closes after 3 seconds
    public void show(ViewGroup container) {
        if (!ready) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSplashAdShowError(new WindAdError(600200, "ad is not ready"), placementId);
                    }
                }
            });
            return;
        }
        ready = false;
        View adView = new View(container.getContext());
        adView.setBackgroundColor(Color.parseColor("#00897B"));
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSplashAdShow(placementId);
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSplashAdClose(placementId);
                }
            }
        }, 3000);
    }
}
