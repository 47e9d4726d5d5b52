package com.velrilio.sdk.models;

import java.util.HashMap;
import java.util.Map;

public class ADStrategy {

    public static class HBResponse {
        private String win_url;
        private String lose_url;
        private String hb_id;
        private String response_str;

        public HBResponse(String winUrl, String loseUrl, String bidId, String responseStr) {
            this.win_url = winUrl;
            this.lose_url = loseUrl;
            this.hb_id = bidId;
            this.response_str = responseStr;
        }

        public String getWin_url() {
            return win_url;
        }

        public String getLose_url() {
            return lose_url;
        }

        public String getHb_id() {
            return hb_id;
        }

        public String getResponse_str() {
            return response_str;
        }

        @Override
        public String toString() {
            return "HBResponse{win_url='" + win_url + "', lose_url='" + lose_url + "', hb_id='" + hb_id + "'}";
        }
    }

    private final int adType;
    // the SDK placement id of the request
    private final String placementId;
    private final String strategy_id;
    private final String rule_id;
    private final boolean enable_ab_test;
    private final String rv_callback_url;
    private final int ab_flag;
    private final int experiment_id;
    private final int sub_experiment_id;
    private final int bid_floor;

    private int element_id;
    // the network's placement id
    private String placement_id;
    private String appId;
    private String appKey;
    private String name;
    private int channel_id;
    private int channel_timeout;
    private long expired_time;
    private boolean extraCloseCallBack;
    private boolean is_custom;
    private String ad_init_class;
    private String ad_class;
    private int frequency_day;
    private int frequency_hour;
    private int frequency_secs;
    private String ecpm;
    private String price;
    private String currency = "CNY";
    private HBResponse hbResponse;
    private int hb;
    private int bid_type;
    private int tag;
    private String sig_load_id;
    private boolean rightObject;
    private int loadPriority;
    private int playPriority;
    private int playIndex;
    private boolean loaded;
    private boolean ready;
    private long readyTime;
    private final Map<String, Object> options = new HashMap<>();
    private final Map<String, Object> appOptions = new HashMap<>();
    private HashMap<String, String> option;

    public ADStrategy(int adType, String placementId, String strategy_id, String rule_id, boolean enable_ab_test, String rv_callback_url,
                      int ab_flag, int experiment_id, int sub_experiment_id, int bid_floor) {
        this.adType = adType;
        this.placementId = placementId;
        this.strategy_id = strategy_id;
        this.rule_id = rule_id;
        this.enable_ab_test = enable_ab_test;
        this.rv_callback_url = rv_callback_url;
        this.ab_flag = ab_flag;
        this.experiment_id = experiment_id;
        this.sub_experiment_id = sub_experiment_id;
        this.bid_floor = bid_floor;
    }

    public String getADStrategyID() {
        return channel_id + "_" + element_id + "_" + placement_id;
    }

    public int getAdType() {
        return adType;
    }

    public String getStrategy_id() {
        return strategy_id;
    }

    public String getRule_id() {
        return rule_id;
    }

    public String getCallback_url() {
        return rv_callback_url;
    }

    public int getAb_flag() {
        return ab_flag;
    }

    public int getExperiment_id() {
        return experiment_id;
    }

    public int getSub_experiment_id() {
        return sub_experiment_id;
    }

    public int getBid_floor() {
        return bid_floor;
    }

    public int getElement_id() {
        return element_id;
    }

    public void setElement_id(int element_id) {
        this.element_id = element_id;
    }

    public String getPlacement_id() {
        return placement_id;
    }

    public void setPlacement_id(String placement_id) {
        this.placement_id = placement_id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public int getChannel_timeout() {
        return channel_timeout;
    }

    public void setChannel_timeout(int channel_timeout) {
        this.channel_timeout = channel_timeout;
    }

    public long getExpired_time() {
        return expired_time;
    }

    public void setExpired_time(long expired_time) {
        this.expired_time = expired_time;
    }

    public void setExtraCloseCallBack(boolean extraCloseCallBack) {
        this.extraCloseCallBack = extraCloseCallBack;
    }

    public boolean getIs_custom() {
        return is_custom;
    }

    public void setIs_custom(boolean is_custom) {
        this.is_custom = is_custom;
    }

    public String getAd_init_class() {
        return ad_init_class;
    }

    public void setAd_init_class(String ad_init_class) {
        this.ad_init_class = ad_init_class;
    }

    public String getAd_class() {
        return ad_class;
    }

    public void setAd_class(String ad_class) {
        this.ad_class = ad_class;
    }

    public int getFrequency_day() {
        return frequency_day;
    }

    public void setFrequency_day(int frequency_day) {
        this.frequency_day = frequency_day;
    }

    public int getFrequency_hour() {
        return frequency_hour;
    }

    public void setFrequency_hour(int frequency_hour) {
        this.frequency_hour = frequency_hour;
    }

    public int getFrequency_secs() {
        return frequency_secs;
    }

    public void setFrequency_secs(int frequency_secs) {
        this.frequency_secs = frequency_secs;
    }

    public String getEcpm() {
        return ecpm;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public HBResponse getHbResponse() {
        return hbResponse;
    }

    public void setHbResponse(HBResponse hbResponse) {
        this.hbResponse = hbResponse;
    }

    public int getHb() {
        return hb;
    }

    public void setHb(int hb) {
        this.hb = hb;
    }

    public int getBid_type() {
        return bid_type;
    }

    public void setBid_type(int bid_type) {
        this.bid_type = bid_type;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getSig_load_id() {
        return sig_load_id;
    }

    public void setSig_load_id(String sig_load_id) {
        this.sig_load_id = sig_load_id;
    }

    public boolean isRightObject() {
        return rightObject;
    }

    public void setRightObject(boolean rightObject) {
        this.rightObject = rightObject;
    }

    public void setLoadPriority(int loadPriority) {
        this.loadPriority = loadPriority;
    }

    public void setPlayPriority(int playPriority) {
        this.playPriority = playPriority;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setReady(long readyTime) {
        this.ready = true;
        this.readyTime = readyTime;
    }

    public void resetReady() {
        this.ready = false;
        this.readyTime = 0;
    }

    public boolean isExpired() {
        return ready && expired_time > 0 && System.currentTimeMillis() - readyTime > expired_time;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public void addOptions(Map<String, Object> options) {
        if (options != null) {
            this.options.putAll(options);
        }
    }

    public Map<String, Object> getAppOptions() {
        return appOptions;
    }

    public void addAppOptions(Map<String, Object> appOptions) {
        if (appOptions != null) {
            this.appOptions.putAll(appOptions);
        }
    }

    public HashMap<String, String> getOption() {
        return option;
    }

    public void setOption(HashMap<String, String> option) {
        this.option = option;
    }

    @Override
    public String toString() {
        return "ADStrategy{" +
                "adType=" + adType +
                ", placementId='" + placementId + '\'' +
                ", strategy_id='" + strategy_id + '\'' +
                ", rule_id='" + rule_id + '\'' +
                ", enable_ab_test=" + enable_ab_test +
                ", element_id=" + element_id +
                ", name='" + name + '\'' +
                ", channel_id=" + channel_id +
                ", placement_id='" + placement_id + '\'' +
                ", appId='" + appId + '\'' +
                ", ecpm='" + ecpm + '\'' +
                ", price='" + price + '\'' +
                ", hb=" + hb +
                ", bid_type=" + bid_type +
                ", tag=" + tag +
                ", expired_time=" + expired_time +
                ", channel_timeout=" + channel_timeout +
                ", is_custom=" + is_custom +
                ", loadPriority=" + loadPriority +
                ", playPriority=" + playPriority +
                ", playIndex=" + playIndex +
                ", sig_load_id='" + sig_load_id + '\'' +
                ", hbResponse=" + hbResponse +
                '}';
    }
}
