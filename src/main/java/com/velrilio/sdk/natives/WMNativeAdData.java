package com.velrilio.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.List;

public interface WMNativeAdData {

    void bindImageViews(Context context, List<ImageView> imageViews, int defaultImageRes);

    void bindMediaView(Context context, ViewGroup mediaLayout);

    void bindViewForInteraction(Context context, View view, List<View> clickViews, List<View> creativeViews, View dislikeView);

    void connectAdToView(Activity activity, WMNativeAdContainer adContainer, WMNativeAdRender render);

    void destroy();

    View getAdChoice();

    Bitmap getAdLogo();

    int getAdPatternType();

    String getCTAText();

    String getDesc();

    View getExpressAdView();

    String getIconUrl();

    int getInteractionType();

    int getNetworkId();

    String getTitle();

    boolean isExpressAd();

    boolean isNativeDrawAd();

    void pauseVideo();

    void render();

    void resumeVideo();

    void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback);

    void setDownloadListener(AppDownloadListener listener);

    void setInteractionListener(NativeAdInteractionListener listener);

    void setMediaListener(NativeADMediaListener listener);

    void startVideo();

    void stopVideo();

    interface NativeAdInteractionListener {
        void onADClicked(AdInfo adInfo);

        void onADExposed(AdInfo adInfo);

        void onADError(AdInfo adInfo, WindMillError error);
    }

    interface NativeADMediaListener {
        void onVideoLoad();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();

        void onVideoError(WindMillError error);
    }

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    interface AppDownloadListener {
    }
}
