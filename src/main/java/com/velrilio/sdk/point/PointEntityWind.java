package com.velrilio.sdk.point;

import com.czhj.sdk.common.json.JSONSerializer;
import com.czhj.volley.VolleyError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.strategy.ConfigManager;
import com.velrilio.sdk.strategy.JsonRequest;

import java.util.Map;

public class PointEntityWind {

    private String category;
    private String sub_category;
    private String placement_id;
    private String adtype;
    private String load_id;
    private String platform;
    private String aggr_channel_id;
    private String aggr_appid;
    private String aggr_placement_id;
    private String aggr_waterfall_id;
    private String ecpm;
    private String group_id;
    private String rule_id;
    private String ab_test;
    private String experiment_id;
    private String sub_experiment_id;
    private String hb_id;
    private String hb_response;
    private String is_success;
    private String is_out_sdk;
    private String load_type;
    private String load_model;
    private String concurrent_count;
    private String auto_load;
    private String scene_id;
    private String scene_desc;
    private String offer_id;
    private String ad_cnt;
    private String timestamp = String.valueOf(System.currentTimeMillis());
    private Map<String, String> options;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSub_category(String sub_category) {
        this.sub_category = sub_category;
    }

    public void setPlacement_id(String placement_id) {
        this.placement_id = placement_id;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public void setLoad_id(String load_id) {
        this.load_id = load_id;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAggr_channel_id(String aggr_channel_id) {
        this.aggr_channel_id = aggr_channel_id;
    }

    public void setAggr_appid(String aggr_appid) {
        this.aggr_appid = aggr_appid;
    }

    public void setAggr_placement_id(String aggr_placement_id) {
        this.aggr_placement_id = aggr_placement_id;
    }

    public void setAggr_waterfall_id(String aggr_waterfall_id) {
        this.aggr_waterfall_id = aggr_waterfall_id;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setRule_id(String rule_id) {
        this.rule_id = rule_id;
    }

    public void setAb_test(String ab_test) {
        this.ab_test = ab_test;
    }

    public void setExperiment_id(String experiment_id) {
        this.experiment_id = experiment_id;
    }

    public void setSub_experiment_id(String sub_experiment_id) {
        this.sub_experiment_id = sub_experiment_id;
    }

    public void setHb_id(String hb_id) {
        this.hb_id = hb_id;
    }

    public void setHb_response(String hb_response) {
        this.hb_response = hb_response;
    }

    public void setIs_success(String is_success) {
        this.is_success = is_success;
    }

    public void setIs_out_sdk(String is_out_sdk) {
        this.is_out_sdk = is_out_sdk;
    }

    public void setLoad_type(String load_type) {
        this.load_type = load_type;
    }

    public void setLoad_model(String load_model) {
        this.load_model = load_model;
    }

    public void setConcurrent_count(String concurrent_count) {
        this.concurrent_count = concurrent_count;
    }

    public void setAuto_load(String auto_load) {
        this.auto_load = auto_load;
    }

    public void setScene_id(String scene_id) {
        this.scene_id = scene_id;
    }

    public void setScene_desc(String scene_desc) {
        this.scene_desc = scene_desc;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public void setAd_cnt(String ad_cnt) {
        this.ad_cnt = ad_cnt;
    }

    public void setOptions(Map<String, String> options) {
        this.options = options;
    }

    public void commit() {
        try {
            final String json = JSONSerializer.Serialize(this);
            WMLogUtil.dd(WMLogUtil.TAG, "commit point: " + json);
            JsonRequest.post(ConfigManager.getInstance().getLogEndpoint(), json, new JsonRequest.JsonResponseListener() {
                @Override
                public void onSuccess() {
                    WMLogUtil.d(WMLogUtil.TAG, "send point " + category + " success");
                }

                @Override
                public void onError(VolleyError error) {
                    WMLogUtil.e("send point " + category + " fail: " + (error != null ? error.getMessage() : null));
                }
            });
        } catch (Throwable e) {
            WMLogUtil.e("commit point error: " + e.getMessage());
        }
    }
}
