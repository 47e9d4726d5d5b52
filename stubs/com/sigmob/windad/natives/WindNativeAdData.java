// Stand-in for the Sigmob ad SDK (com.sigmob.windad), written from its callers in com.velrilio.sdk.sigmob.
package com.sigmob.windad.natives;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sigmob.windad.WindAdError;

import java.util.List;

public class WindNativeAdData {
    private final Handler handler;
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String ctaText;

    public interface NativeADMediaListener {
        void onVideoCompleted();

        void onVideoError(WindAdError error);

        void onVideoLoad();

        void onVideoPause();

        void onVideoResume();

        void onVideoStart();
    }

    public interface DislikeInteractionCallback {
        void onCancel();

        void onSelected(int position, String value, boolean enforce);

        void onShow();
    }

    WindNativeAdData(Handler handler, String title, String desc, String iconUrl, String ctaText) {
        this.handler = handler;
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.ctaText = ctaText;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCTAText() {
        return ctaText;
    }

    public int getAdPatternType() {
        return 1;
    }

    public Bitmap getAdLogo() {
        return BitmapFactory.decodeStream(WindNativeAdData.class.getResourceAsStream("ad_logo.png"));
    }

    // each click view reports a click; the exposure is reported on the main looper
    public void bindViewForInteraction(View view, List<View> clickViews, List<View> creativeViews, View dislikeView, final NativeADEventListener listener) {
        if (clickViews != null) {
            for (View clickView : clickViews) {
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked();
                    }
                });
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdExposed();
            }
        });
    }

    // the ad's image can't be fetched here: each view shows a plain colour in its place
    public void bindImageViews(List<ImageView> imageViews, int defaultImageRes) {
        for (ImageView imageView : imageViews) {
            imageView.setImageDrawable(new ColorDrawable(Color.parseColor("#5E35B1")));
        }
    }

    public void bindMediaView(ViewGroup mediaView, NativeADMediaListener listener) {
    }

    public void pauseVideo() {
    }

    public void resumeVideo() {
    }

    public void startVideo() {
    }

    public void stopVideo() {
    }

    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
    }

    public void destroy() {
    }
}
