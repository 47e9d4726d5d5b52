package com.velrilio.kuaishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.kwad.sdk.api.KsSplashScreenAd;
import com.velrilio.sdk.base.WMAdConnector;
import com.velrilio.sdk.sigmob.SigmobSplashAdapter;
import com.velrilio.sdk.splash.WMSplashEyeAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class KuaiShouSplashEyeAdTest {

    @Test
    public void showsTheMiniWindowPassesClicksAndDismissesAndDestroys() {
        final List<String> events = new ArrayList<>();
        SigmobSplashAdapter adapter = new SigmobSplashAdapter();
        adapter.setConnector((WMAdConnector) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WMAdConnector.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        KsSplashScreenAd.Impl ksAd = new KsSplashScreenAd.Impl();
        KuaiShouSplashEyeAd eye = new KuaiShouSplashEyeAd(adapter, ksAd);
        Context context = RuntimeEnvironment.getApplication();
        WMSplashEyeAdListener listener = isSupport -> events.add("dismiss " + isSupport);

        Rect rect = new Rect(1, 2, 3, 4);
        eye.show(context, rect, listener);
        assertSame(rect, ksAd.rect);
        eye.show(context, null, listener); // default: a quarter of the screen's width, 16:9, bottom at 83%
        assertEquals(new Rect(300, 487, 400, 664), ksAd.rect);

        ksAd.listener.onAdClicked();
        ksAd.listener.onAdShowEnd();
        ksAd.listener.onSkippedAd();
        assertEquals(Arrays.asList("adapterDidAdClick", "dismiss true", "dismiss true"), events);

        FrameLayout parent = new FrameLayout(context);
        View splashView = new View(context);
        parent.addView(splashView);
        eye.setSplashView(splashView);
        eye.destroy();
        assertNull(splashView.getParent());
        assertNull(eye.getSplashView());
        ksAd.listener.onAdClicked(); // let go of the adapter and the listener
        ksAd.listener.onAdShowEnd();
        assertEquals(3, events.size());
    }
}
