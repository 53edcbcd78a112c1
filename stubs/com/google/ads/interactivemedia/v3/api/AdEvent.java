/* Stand-in for the IMA SDK (an ad service, not rebuilt here): only the members the player calls. No network; see ImaSdkFactory. */
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }

    public enum AdEventType {
        LOADED, STARTED, AD_PROGRESS, COMPLETED, SKIPPED, AD_BREAK_ENDED, ALL_ADS_COMPLETED,
        CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }
}
