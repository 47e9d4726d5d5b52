/*
 * Holds the SDK's process-wide configuration as a lazily created singleton. It starts from a
 * built-in default, swaps in a copy cached on disk when the stored format tag matches, and can
 * then keep itself current by fetching from the config service on a main-looper handler. refresh
 * checks connectivity and consent, fetchConfig queues a request, and the outcomes shown lead back
 * to scheduleRefresh, so the cycle reposts itself once refreshNow starts it. applyConfig is where
 * the active config changes; it notifies the listener and pushes the log and device flags into the
 * shared Config. The getters read the active config and substitute floors or defaults for missing
 * or small values.
 */
package com.velrilio.sdk.strategy;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.czhj.sdk.common.ClientMetadata;
import com.czhj.sdk.common.models.Config;
import com.czhj.sdk.common.network.Networking;
import com.czhj.volley.RequestQueue;
import com.czhj.volley.VolleyError;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.Android;
import com.velrilio.sdk.models.Common;
import com.velrilio.sdk.models.CommonEndpointsConfig;
import com.velrilio.sdk.models.SdkConfig;
import com.velrilio.sdk.models.SdkConfigResponse;
import com.velrilio.sdk.loader.PrivacyConfig;
import com.velrilio.sdk.utils.FileUtils;
import com.velrilio.sdk.utils.PrefsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ConfigManager {

    /**
     * Format tag that saveConfig stores beside the cache file; loadConfig ignores the cached file
     * unless the stored tag equals this value.
     */
    private final String configVersion = "tb-2.7.0";
    /**
     * Passed as the debug flag in every Config update made by applyConfig.
     */
    private static boolean debugEnabled;

    public interface ConfigListener {
        void onConfigUpdated();
    }

    /**
     * Refresh delay taken from the last applied config, in milliseconds; scheduleRefresh never
     * waits less than 30 seconds whatever this holds.
     */
    private long configRefreshMillis = 0;
    /**
     * Set only by applyConfig, and only to a config whose common_config is non-null;
     * getActiveConfig returns defaultConfig while it is null.
     */
    private SdkConfig remoteConfig = null;
    private SdkConfig defaultConfig = null;
    /**
     * Built-in endpoints used by the default config and as fallbacks when the active config has an
     * empty endpoint; each passes through server() once, when the instance is created.
     */
    private String strategyUrl = server("https://adservice.sdk.example/strategy/v5");
    private String logUrl = server("https://dc.sdk.example/log");
    private ConfigListener listener;
    /**
     * Main-looper handler, so refresh and the start of each fetch run on the main thread;
     * refreshRunnable is the single token that cancelRefresh removes.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * When false, scheduleRefresh only cancels and posts nothing, which ends the refresh cycle.
     */
    private boolean autoRefresh = true;

    /**
     * volatile so that the double-checked locking in getInstance does not publish a partly
     * constructed instance to another thread.
     */
    private static volatile ConfigManager instance;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private ConfigManager() {
        // The default is built first so that every fallback path in loadConfig has a config to
        // apply.
        buildDefaultConfig();
        loadConfig();
    }

    private void applyConfig(SdkConfig sdkConfig) {
        // Null configs and configs without common_config are ignored, so the active config keeps
        // its last accepted value.
        if (sdkConfig == null) {
            return;
        }
        if (sdkConfig.common_config == null) {
            return;
        }

        remoteConfig = sdkConfig;
        // configRefresh is in seconds: the default of 1000 gives 1,000,000 ms, about 16.7 minutes
        // between refreshes.
        configRefreshMillis = remoteConfig.common_config.configRefresh * 1000;
        // The config is stored before the listener and the Config update run, so the getters they
        // call already return the new values.
        if (listener != null) {
            listener.onConfigUpdated();
        }
        Config.sharedInstance().update(debugEnabled, ConfigManager.this.isBootMarkDisabled(),
                ConfigManager.this.isOaidApiDisabled(), ConfigManager.this.getDisableUpOaid(),
                ConfigManager.this.getLogEndpoint(), ConfigManager.this.getSendLogInterval(), ConfigManager.this.getMaxLogRecords());
    }

    /**
     * Base config URL passed through server(), then a question mark and the appId and sdkVersion
     * query from getCommonParams.
     */
    public static String getConfigUrl() {
        StringBuilder queryString = new StringBuilder();
        queryString.append(server("https://adservice.sdk.example/w/config"));
        queryString.append("?");
        queryString.append(getCommonParams());
        return queryString.toString();
    }

    // the Java system property windmill.server (e.g. http://127.0.0.1:8080) replaces the service's scheme and host
    private static String server(String url) {
        String server = System.getProperty("windmill.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        // Only the leading scheme and host are swapped and the path is kept; both service hosts
        // map to the same override value.
        return url.replace("https://adservice.sdk.example", server).replace("https://dc.sdk.example", server);
    }

    private void saveConfig(SdkConfig sdkConfig) {
        if (sdkConfig == null) {
            return;
        }
        ObjectOutputStream oos = null;
        // Any old cache file is deleted and parent directories are created before the new copy is
        // written.
        File configFile = new File(FileUtils.getCacheDir() + "/tb_config");
        if (configFile.exists()) {
            configFile.delete();
        }
        configFile.getParentFile().mkdirs();
        try {
            oos = new ObjectOutputStream(new FileOutputStream(configFile));
            sdkConfig.encode(oos);
            // The format tag is stored only after encode returns without throwing, so loadConfig
            // trusts the file only after a completed write.
            PrefsUtils.getPreferences(ClientMetadata.getInstance().getContext())
                    .edit()
                    .putString("sdkConfigVer", configVersion)
                    .apply();
        } catch (IOException ioe) {
            WMLogUtil.e(ioe.getMessage());
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ioe) {
                    WMLogUtil.e(ioe.getMessage());
                }
            }
        }
    }

    public static String getExtConfigUrl() {
        StringBuilder queryString = new StringBuilder();
        queryString.append(server("https://adservice.sdk.example/extconfig"));
        queryString.append("?");
        queryString.append(getCommonParams());
        return queryString.toString();
    }

    /**
     * Query shared by every endpoint: the appId of the SDK's shared ad instance plus a fixed
     * sdkVersion value.
     */
    public static String getCommonParams() {
        StringBuilder args = new StringBuilder();

        args.append("appId=").append(WindMillAd.sharedAds().getAppId());
        args.append("&sdkVersion=2.7.0");
        return args.toString();
    }

    private void buildDefaultConfig() {
        // Runs its body once, since later calls find defaultConfig already set.
        if (defaultConfig == null) {
            SdkConfig.Builder sdkConfigBuilder = new SdkConfig.Builder();
            Common.Builder commonConfigBuilder = new Common.Builder();
            Android.Builder androidConfigBuilder = new Android.Builder();
            CommonEndpointsConfig.Builder endpointsConfigBuilder = new CommonEndpointsConfig.Builder();
            endpointsConfigBuilder.log(logUrl);
            endpointsConfigBuilder.strategy(strategyUrl);
            commonConfigBuilder.endpoints(endpointsConfigBuilder.build());
            // The built-in default: 1000-second refresh, location upload, boot mark and OAID API
            // disabled, permissions, crash reports, GDPR region and debug level off.
            commonConfigBuilder.configRefresh(1000);
            commonConfigBuilder.disable_up_location(true);
            commonConfigBuilder.is_gdpr_region(false);
            commonConfigBuilder.enable_debug_level(false);
            androidConfigBuilder.disable_boot_mark(true);
            androidConfigBuilder.oaid_api_is_disable(true);
            androidConfigBuilder.enable_permission(false);
            androidConfigBuilder.enable_report_crash(false);
            sdkConfigBuilder.common_config(commonConfigBuilder.build());
            sdkConfigBuilder.android_config(androidConfigBuilder.build());
            defaultConfig = sdkConfigBuilder.build();
        }
    }

    private void cancelRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    private void loadConfig() {
        // The default is applied when ClientMetadata is missing, when the stored tag is absent or
        // differs, or when no cache file exists.
        if (null == ClientMetadata.getInstance()) {
            applyConfig(defaultConfig);
            return;
        }
        SharedPreferences sp = PrefsUtils.getPreferences(ClientMetadata.getInstance().getContext());
        String version = sp.getString("sdkConfigVer", null);
        File configFile = new File(FileUtils.getCacheDir() + "/tb_config");
        if (!configVersion.equals(version) || !configFile.exists()) {
            applyConfig(defaultConfig);
            return;
        }

        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(configFile));
            // Any Throwable while decoding, including malformed cache data, falls back to the
            // default rather than leaving no config applied.
            applyConfig(SdkConfig.ADAPTER.decode(ois));
        } catch (Throwable e) {
            applyConfig(defaultConfig);
            WMLogUtil.e(e.getMessage());
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Throwable e) {
                    WMLogUtil.e(e.getMessage());
                }
            }
        }
    }

    private void refresh() {
        // Without ClientMetadata it returns without rescheduling, which stops the cycle until
        // refreshNow runs again.
        if (null == ClientMetadata.getInstance()) {
            return;
        }
        // With no network or no consent to collect personal information, it reschedules instead of
        // fetching, so polling continues until both allow a fetch.
        if (!ClientMetadata.getInstance().isNetworkConnected(getConfigUrl()) || !PrivacyConfig.isPersonalInfoCollectionAllowed()) {
            WMLogUtil.e("Can't load an ad because  is no network or can not CollectPersonalInformation");
            scheduleRefresh();
            return;
        }
        fetchConfig();
    }

    private void fetchConfig() {
        RequestQueue requestQueue = Networking.getRequestQueue();
        ConfigRequest request = new ConfigRequest(ConfigManager.getConfigUrl(), new ConfigRequest.ConfigResponseListener() {
            @Override
            public void onConfigResponse(SdkConfigResponse response) {
                WMLogUtil.dd(WMLogUtil.TAG, "SdkConfigResponse:" + response.toString());
                SdkConfig config = response.config;
                // A response counts only with code 0 and a non-null config; it is applied before
                // saving, so a failed disk write still leaves it active.
                if (response.code == 0 && config != null) {
                    applyConfig(config);
                    saveConfig(config);
                } else {
                    WMLogUtil.e("ConfigResponseError:" + response.error_message);
                }
                // Rescheduled after success, after an error code and after a Volley error alike.
                scheduleRefresh();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                WMLogUtil.e("ConfigResponseError:" + error.toString());
                scheduleRefresh();
            }
        });
        // With no request queue there is nothing to retry now, so the next attempt waits for the
        // scheduled refresh.
        if (requestQueue == null) {
            WMLogUtil.e("queue is null");
            scheduleRefresh();
        } else {
            requestQueue.add(request);
            WMLogUtil.i(WMLogUtil.TAG, "start update sdk config");
        }
    }

    private void scheduleRefresh() {
        cancelRefresh();
        if (autoRefresh) {
            // Example: configRefreshMillis 0 gives a 30,000 ms delay, and a configRefresh of 60
            // seconds gives 60,000 ms.
            handler.postDelayed(refreshRunnable, Math.max(30 * 1000, configRefreshMillis));
        }
    }

    /**
     * Timeout stored in preferences under the placement id itself, in seconds: a stored 10 gives
     * 10,000 ms, and a missing key or any read failure gives 45,000 ms.
     */
    public long getLoadTimeoutMillis(String placementId) {
        try {
            SharedPreferences sp = PrefsUtils.getPreferences(ClientMetadata.getInstance().getContext());
            int loadTimeout = sp.getInt(placementId, 45);
            return loadTimeout * 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 45 * 1000L;
    }

    /**
     * Reads the same preferences; a missing key or any exception, such as a missing
     * ClientMetadata, gives 5.
     */
    public int getIntParam(String key) {
        try {
            SharedPreferences sp = PrefsUtils.getPreferences(ClientMetadata.getInstance().getContext());
            return sp.getInt(key, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 5;
    }

    public void refreshNow() {
        // Removing any pending delayed run first leaves only the immediate one; the refresh it
        // runs then schedules the next.
        cancelRefresh();
        handler.post(refreshRunnable);
    }

    public SdkConfig getActiveConfig() {
        if (remoteConfig == null) {
            return defaultConfig;
        } else {
            return remoteConfig;
        }
    }

    public Common getCommonConfig() {
        return getActiveConfig().common_config;
    }

    public Android getAndroidConfig() {
        return getActiveConfig().android_config;
    }

    /**
     * Appends the common query with a question mark, or with an ampersand if the endpoint already
     * has one; an empty endpoint falls back to the built-in log URL.
     */
    public String getLogEndpoint() {
        String logEndpoint = getCommonConfig().endpoints.log;
        if (TextUtils.isEmpty(logEndpoint)) {
            return logUrl + "?" + getCommonParams();
        }
        if (logEndpoint.indexOf('?') == -1) {
            logEndpoint = logEndpoint + "?" + getCommonParams();
        } else {
            logEndpoint = logEndpoint + "&" + getCommonParams();
        }
        return logEndpoint;
    }

    /**
     * Same joining rules as getLogEndpoint, with strategyUrl as the fallback for an empty
     * endpoint.
     */
    public String getStrategyEndpoint() {
        String strategyEndpoint = getCommonConfig().endpoints.strategy;
        if (TextUtils.isEmpty(strategyEndpoint)) {
            return this.strategyUrl + "?" + getCommonParams();
        }
        if (strategyEndpoint.indexOf('?') == -1) {
            strategyEndpoint = strategyEndpoint + "?" + getCommonParams();
        } else {
            strategyEndpoint = strategyEndpoint + "&" + getCommonParams();
        }
        return strategyEndpoint;
    }

    public int getMaxLogRecords() {
        // Values below 10, including an unset 0, become 100; 10 and above pass through unchanged.
        int maxLogRecords = getCommonConfig().max_send_log_records;
        if (maxLogRecords < 10) {
            maxLogRecords = 100;
        }
        return maxLogRecords;
    }

    public int getSendLogInterval() {
        // Floor of 3 seconds: 0 or 2 become 3, while 5 stays 5.
        int interval = getCommonConfig().send_log_interval;

        if (interval < 3) {
            interval = 3;
        }
        return interval;
    }

    public List<Integer> getDclogBlacklist() {
        return getCommonConfig().dclog_blacklist;
    }

    public long getReadyExpireMillis() {
        // Configured in seconds; below 1 means 15 minutes, so 0 gives 900,000 ms and 60 gives
        // 60,000 ms.
        int expire = getCommonConfig().ready_expire_timestamp;
        if (expire < 1) {
            expire = 15 * 60;
        }
        return expire * 1000L;
    }

    public long getLoadIntervalMillis() {
        Integer loadInterval = getCommonConfig().load_interval;
        // Null or below 1 gives 0; otherwise seconds are scaled to milliseconds, so 5 gives 5000.
        if (loadInterval == null || loadInterval < 1) {
            return 0;
        }
        return loadInterval * 1000;
    }

    public boolean isDisableUpLocation() {
        // A missing value counts as disabled, matching the default config.
        if ((getActiveConfig() != null) &&
                (getCommonConfig().disable_up_location != null)) {
            return getCommonConfig().disable_up_location;
        } else {
            return true;
        }
    }

    public int getDisableUpOaid() {
        // 0 when the active config has no android_config.
        if ((getActiveConfig() != null) &&
                (getAndroidConfig() != null)) {
            return getAndroidConfig().disable_up_oaid;
        } else {
            return 0;
        }
    }

    public boolean isCrashReportEnabled() {
        // Off when the active config has no android_config.
        if ((getActiveConfig() != null) &&
                (getAndroidConfig() != null)) {
            return getAndroidConfig().enable_report_crash;
        } else {
            return false;
        }
    }

    public boolean isOaidApiDisabled() {
        // Treated as disabled when the active config has no android_config.
        if ((getActiveConfig() != null) &&
                (getAndroidConfig() != null)) {
            return getAndroidConfig().oaid_api_is_disable;
        } else {
            return true;
        }
    }

    public boolean isBootMarkDisabled() {
        // Treated as disabled when the active config has no android_config.
        if ((getActiveConfig() != null) &&
                (getAndroidConfig() != null)) {
            return getAndroidConfig().disable_boot_mark;
        } else {
            return true;
        }
    }
}
