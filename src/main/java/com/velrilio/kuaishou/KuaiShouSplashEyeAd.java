package com.velrilio.kuaishou;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsSplashScreenAd;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.splash.IWMSplashEyeAd;
import com.velrilio.sdk.splash.WMSplashEyeAdListener;

public class KuaiShouSplashEyeAd implements IWMSplashEyeAd {
    protected WMSplashEyeAdListener mSplashEyeAdListener;
    private WMCustomSplashAdapter mAdAdapter;
    private KsSplashScreenAd splashAD;
    private View splashView;
    private KsSplashScreenAd.SplashScreenAdInteractionListener listener;


    public KuaiShouSplashEyeAd(WMCustomSplashAdapter adapter, KsSplashScreenAd ksSplashScreenAd) {
        this.mAdAdapter = adapter;
        this.splashAD = ksSplashScreenAd;
    }


    @Override
    public void destroy() {
        try {
            mSplashEyeAdListener = null;
            if (null != splashView) {
                if (splashView.getParent() != null){
                    ((ViewGroup) splashView.getParent()).removeView(splashView);
                }
                splashView= null;
            }
            splashAD = null;
            mAdAdapter = null;
            listener = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public WMSplashEyeAdListener getSplashEyeAdListener(){
        return mSplashEyeAdListener;
    }

    @Override
    public View getSplashView() {
        return splashView;
    }

    @Override
    public void onFinished() {

    }

    public void setSplashView(View splashView) {
        this.splashView = splashView;
    }

    @Override
    public void show(Context context, Rect rect, WMSplashEyeAdListener splashEyeAdListener) {

        try {
            this.mSplashEyeAdListener = splashEyeAdListener;
            Rect targetRect = rect;
            if (targetRect == null) {
                targetRect = new Rect();
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                targetRect.right = dm.widthPixels;
                targetRect.left = targetRect.right - dm.widthPixels / 4;
                targetRect.bottom = (int) (dm.heightPixels * 0.83F);
                targetRect.top = targetRect.bottom - dm.widthPixels / 4 * 16 / 9;
            }
            if (splashAD != null) {
                listener = new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                    @Override
                    public final void onAdClicked() {
                        if (mAdAdapter != null) {
                            mAdAdapter.callSplashAdClick();
                        }
                    }

                    @Override
                    public final void onAdShowEnd() {
                        WMSplashEyeAdListener splashEyeAdListener = KuaiShouSplashEyeAd.this.mSplashEyeAdListener;
                        if (splashEyeAdListener != null) {
                            splashEyeAdListener.onAdDismiss(true);
                        }
                    }

                    @Override
                    public final void onAdShowError(int code, String message) {
                        WMSplashEyeAdListener splashEyeAdListener = KuaiShouSplashEyeAd.this.mSplashEyeAdListener;
                        if (splashEyeAdListener != null) {
                            splashEyeAdListener.onAdDismiss(false);
                        }
                    }

                    @Override
                    public final void onAdShowStart() {
                    }

                    @Override
                    public final void onDownloadTipsDialogCancel() {
                    }

                    @Override
                    public final void onDownloadTipsDialogDismiss() {
                    }

                    @Override
                    public final void onDownloadTipsDialogShow() {
                    }

                    @Override
                    public final void onSkippedAd() {
                        WMSplashEyeAdListener splashEyeAdListener = KuaiShouSplashEyeAd.this.mSplashEyeAdListener;
                        if (splashEyeAdListener != null) {
                            splashEyeAdListener.onAdDismiss(true);
                        }
                    }
                };
                splashAD.showSplashMiniWindowIfNeeded(context, listener, targetRect);
            }
        } catch (Throwable error) {
            error.printStackTrace();
            if (this.mSplashEyeAdListener != null) {
                this.mSplashEyeAdListener.onAdDismiss(false);
            }
        }
    }

    @Override
    public int[] getSuggestedSize(Context context) {
        return null;
    }
}
