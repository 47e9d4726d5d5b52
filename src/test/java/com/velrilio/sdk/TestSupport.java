package com.velrilio.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velrilio.stub.server.AdServiceStub;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

// Starts the stand-in ad service and the SDK as an app does, and waits on the main looper.
public final class TestSupport {
    public static AdServiceStub server;
    public static Activity activity;

    public static AdServiceStub startSdk() {
        if (server == null) {
            server = AdServiceStub.start();
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindMillAd.sharedAds().startWithAppId(activity, "app1");
        return server;
    }

    public static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // Runs what the main looper has due in the next seconds (load, channel and splash timers).
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
