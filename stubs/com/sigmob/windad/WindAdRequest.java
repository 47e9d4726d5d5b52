// Stand-in for the Sigmob ad SDK (com.sigmob.windad), written from its callers in com.velrilio.sdk.sigmob.
// The common part of the ad requests.
package com.sigmob.windad;

import java.util.Map;

public abstract class WindAdRequest {
    final String placementId;
    final String userId;
    final Map<String, Object> options;
    Map<String, Object> extOptions;

    protected WindAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public void setExtOptions(Map<String, Object> extOptions) {
        this.extOptions = extOptions;
    }
}
