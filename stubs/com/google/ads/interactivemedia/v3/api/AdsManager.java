/* Stand-in for the IMA SDK (an ad service, not rebuilt here): only the members the player calls. No network; see ImaSdkFactory. */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * init() sends LOADED; start() sends the events of one pre-roll in order, each posted on its own,
 * and none after destroy().
 */
public class AdsManager {
    private static final AdEvent.AdEventType[] PRE_ROLL = {
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, AdEvent.AdEventType.STARTED, AdEvent.AdEventType.COMPLETED,
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, AdEvent.AdEventType.ALL_ADS_COMPLETED};

    private final Handler handler;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private boolean destroyed;

    AdsManager(Handler handler) {
        this.handler = handler;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        send(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        for (AdEvent.AdEventType type : PRE_ROLL) {
            send(type);
        }
    }

    public void destroy() {
        destroyed = true;
    }

    private void send(final AdEvent.AdEventType type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    for (AdEvent.AdEventListener listener : eventListeners) {
                        listener.onAdEvent(new AdEvent(type));
                    }
                }
            }
        });
    }
}
