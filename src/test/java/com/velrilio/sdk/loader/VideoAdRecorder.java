package com.velrilio.sdk.loader;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.reward.WMRewardInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Records, in order, what an AdLoadController2 tells the app (an error's message as it was when it came).
public class VideoAdRecorder implements AdLoadController2.LoadListener, AdLoadController2.PlayListener {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public String errorMessage;

    public AdLoadController2 load(int adType, String placementId) {
        WindMillAdRequest request = new WindMillAdRequest(adType, placementId, "user1", new HashMap<String, Object>());
        AdLoadController2 controller = new AdLoadController2(request, this, this);
        controller.loadAd(request, false);
        return controller;
    }

    public void await(final String event) {
        TestSupport.await(event, () -> events.contains(event));
    }

    private void error(String what, WindMillError error) {
        errorMessage = error.getMessage();
        events.add(what + " " + error.name());
    }

    @Override
    public void onVideoAdLoadSuccess(String placementId) {
        events.add("loaded");
    }

    @Override
    public void onVideoAdLoadFail(WindMillError error, String placementId) {
        error("fail", error);
    }

    @Override
    public void onVideoAdClicked(AdInfo adInfo) {
        events.add("click");
    }

    @Override
    public void onVideoAdClosed(AdInfo adInfo) {
        events.add("closed");
    }

    @Override
    public void onVideoAdPlayError(WindMillError error, String pid) {
        error("play error", error);
    }

    @Override
    public void onVideoAdPlayEnd(AdInfo adInfo) {
        events.add("end");
    }

    @Override
    public void onVideoAdPlayStart(AdInfo adInfo) {
        events.add("start");
    }

    @Override
    public void onVideoAdReward(AdInfo adInfo, WMRewardInfo info) {
        events.add("reward " + info.isReward() + " " + info.getUserId());
    }
}
