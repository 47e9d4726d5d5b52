package com.velrilio.sdk.sigmob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.NativeADEventListener;
import com.sigmob.windad.natives.WindNativeAdData;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;

import java.util.List;

public class SigmobNativeAdData implements WMNativeAdData {
    private WindNativeAdData nativeAdData;
    private WMNativeAdData.NativeAdInteractionListener interactionListener;
    private WMNativeAdData.NativeADMediaListener mediaListener;
    private WMCustomNativeAdapter adapter;
    private WMNativeAdData self = this;

    public SigmobNativeAdData(WMCustomNativeAdapter adapter, WindNativeAdData data) {
        this.adapter = adapter;
        this.nativeAdData = data;
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int defaultImageRes) {
        if (nativeAdData != null && !imageViews.isEmpty()) {
            nativeAdData.bindImageViews(imageViews, defaultImageRes);
        }
    }

    @Override
    public void bindMediaView(Context context, ViewGroup videoView) {
        if (nativeAdData != null) {
            nativeAdData.bindMediaView(videoView, new WindNativeAdData.NativeADMediaListener() {
                @Override
                public void onVideoCompleted() {
                    if (mediaListener != null) {
                        mediaListener.onVideoCompleted();
                    }
                }

                @Override
                public void onVideoError(WindAdError windAdError) {
                    if (mediaListener != null) {
                        WindMillError error = WindMillError.ERROR_AD_PLAY;
                        error.setMessage(windAdError.toString());
                        mediaListener.onVideoError(error);
                    }
                }

                @Override
                public void onVideoLoad() {
                    if (mediaListener != null) {
                        mediaListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoPause() {
                    if (mediaListener != null) {
                        mediaListener.onVideoPause();
                    }
                }

                @Override
                public void onVideoResume() {
                    if (mediaListener != null) {
                        mediaListener.onVideoResume();
                    }
                }

                @Override
                public void onVideoStart() {
                    if (mediaListener != null) {
                        mediaListener.onVideoStart();
                    }
                }
            });
        }
    }

    @Override
    public void bindViewForInteraction(Context context, final View view, List<View> clickViews, List<View> creativeViews, View dislikeView) {
        if (nativeAdData != null) {
            nativeAdData.bindViewForInteraction(view, clickViews, creativeViews, dislikeView, new NativeADEventListener() {
                @Override
                public void onAdClicked() {
                    if (interactionListener != null && adapter != null) {
                        interactionListener.onADClicked(adapter.getAdInFo());
                    }
                    if (adapter != null) {
                        adapter.callNativeAdClick(self);
                    }
                }

                @Override
                public void onAdDetailDismiss() {

                }

                @Override
                public void onAdDetailShow() {
                    if (adapter != null) {
                        adapter.callNativeAdLangPageShow(self);
                    }
                }

                @Override
                public void onAdError(WindAdError error) {
                    if (interactionListener != null && adapter != null) {
                        WindMillError playError = WindMillError.ERROR_AD_ADAPTER_PLAY;
                        playError.setMessage(error.getMessage());
                        interactionListener.onADError(adapter.getAdInFo(), playError);
                    }
                    if (adapter != null) {
                        adapter.callNativeAdShowError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
                    }
                }

                @Override
                public void onAdExposed() {
                    if (interactionListener != null && adapter != null) {
                        interactionListener.onADExposed(adapter.getAdInFo());
                    }
                    if (adapter != null) {
                        adapter.callNativeAdShow(self);
                    }
                }
            });
        }
    }

    @Override
    public void connectAdToView(Activity activity, WMNativeAdContainer adContainer, WMNativeAdRender render) {
        if (render != null) {
            View adView = render.createView(activity, getAdPatternType());
            //渲染广告View
            render.renderAdView(adView, this);
            //连接深点容器和广告View
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public void destroy() {
        if (nativeAdData != null) {
            nativeAdData.destroy();
        }
    }

    @Override
    public View getAdChoice() {
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return nativeAdData != null ? nativeAdData.getAdLogo() : null;
    }

    @Override
    public int getAdPatternType() {
        if (nativeAdData != null) {
            int type = nativeAdData.getAdPatternType();
            // maps the Sigmob pattern type onto the WindMill pattern type
            switch (type) {
                case 1:
                    return 4;
                case 2:
                    return 2;
                case 3:
                    return 3;
                default:
                    return 0;
            }
        }
        return 0;
    }

    @Override
    public String getCTAText() {
        return nativeAdData != null && !TextUtils.isEmpty(nativeAdData.getCTAText()) ? nativeAdData.getCTAText() : "";
    }

    @Override
    public String getDesc() {
        return nativeAdData != null ? nativeAdData.getDesc() : "";
    }

    @Override
    public View getExpressAdView() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return nativeAdData != null ? nativeAdData.getIconUrl() : "";
    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    @Override
    public int getNetworkId() {
        return adapter != null ? adapter.getChannelId() : 0;
    }

    @Override
    public String getTitle() {
        return nativeAdData != null ? nativeAdData.getTitle() : "";
    }

    @Override
    public boolean isExpressAd() {
        return false;
    }

    @Override
    public boolean isNativeDrawAd() {
        return false;
    }

    @Override
    public void pauseVideo() {
        if (nativeAdData != null) {
            nativeAdData.pauseVideo();
        }
    }

    @Override
    public void render() {

    }

    @Override
    public void resumeVideo() {
        if (nativeAdData != null) {
            nativeAdData.resumeVideo();
        }
    }

    @Override
    public void setDislikeInteractionCallback(Activity activity, final WMNativeAdData.DislikeInteractionCallback dislikeInteractionCallback) {
        if (nativeAdData != null) {
            nativeAdData.setDislikeInteractionCallback(activity, new WindNativeAdData.DislikeInteractionCallback() {
                @Override
                public void onCancel() {
                    if (dislikeInteractionCallback != null) {
                        dislikeInteractionCallback.onCancel();
                    }
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    if (dislikeInteractionCallback != null) {
                        dislikeInteractionCallback.onSelected(position, value, enforce);
                    }
                }

                @Override
                public void onShow() {
                    if (dislikeInteractionCallback != null) {
                        dislikeInteractionCallback.onShow();
                    }
                }
            });
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {

    }

    @Override
    public void setInteractionListener(NativeAdInteractionListener listener) {
        if (listener != null) {
            interactionListener = listener;
        }
    }

    @Override
    public void setMediaListener(NativeADMediaListener listener) {
        if (listener != null) {
            mediaListener = listener;
        }
    }

    @Override
    public void startVideo() {
        if (nativeAdData != null) {
            nativeAdData.startVideo();
        }
    }

    @Override
    public void stopVideo() {
        if (nativeAdData != null) {
            nativeAdData.stopVideo();
        }
    }

}
