// Stand-in for KuaiShou's ad SDK (com.kwad.sdk.api.KsSplashScreenAd), written from its caller KuaiShouSplashEyeAd.
package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Rect;

public interface KsSplashScreenAd {

    boolean showSplashMiniWindowIfNeeded(Context context, SplashScreenAdInteractionListener listener, Rect rect);

    interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowEnd();

        void onAdShowError(int code, String message);

        void onAdShowStart();

        void onDownloadTipsDialogCancel();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogShow();

        void onSkippedAd();
    }

    // A plain splash ad a run can create: keeps the listener and rect and reports the show's start.
    class Impl implements KsSplashScreenAd {
        public SplashScreenAdInteractionListener listener;
        public Rect rect;

        @Override
        public boolean showSplashMiniWindowIfNeeded(Context context, SplashScreenAdInteractionListener listener, Rect rect) {
            this.listener = listener;
            this.rect = rect;
            listener.onAdShowStart();
            return true;
        }
    }
}
