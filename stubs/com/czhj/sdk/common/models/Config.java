// Stand-in for com.czhj (the ad platform's common library): the library's copy of the SDK config.
package com.czhj.sdk.common.models;

public class Config {

    private static Config sInstance;

    private boolean enableDebugLevel;
    private boolean disableBootMark;
    private boolean oaidApiDisabled;
    private int disableUpOaid;
    private String logUrl;
    private int sendLogInterval;
    private int maxSendLogRecords;

    public static synchronized Config sharedInstance() {
        if (sInstance == null) {
            sInstance = new Config();
        }
        return sInstance;
    }

    public void update(boolean enableDebugLevel, boolean disableBootMark, boolean oaidApiDisabled, int disableUpOaid,
                       String logUrl, int sendLogInterval, int maxSendLogRecords) {
        this.enableDebugLevel = enableDebugLevel;
        this.disableBootMark = disableBootMark;
        this.oaidApiDisabled = oaidApiDisabled;
        this.disableUpOaid = disableUpOaid;
        this.logUrl = logUrl;
        this.sendLogInterval = sendLogInterval;
        this.maxSendLogRecords = maxSendLogRecords;
    }
}
