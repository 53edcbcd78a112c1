/* Stand-in for the IMA SDK (an ad service, not rebuilt here): only the members the player calls. No network; see ImaSdkFactory. */
package com.google.ads.interactivemedia.v3.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    /**
     * Unlike the IMA SDK, which fetches the tag's ad response, this stub fetches nothing: any http
     * or https tag loads a manager, and anything else gives an error.
     */
    public void requestAds(final AdsRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String scheme = request.adTagUrl == null ? null : Uri.parse(request.adTagUrl.trim()).getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(handler));
                    for (AdsLoadedListener listener : loadedListeners) {
                        listener.onAdsManagerLoaded(event);
                    }
                } else {
                    AdErrorEvent event = new AdErrorEvent(new AdError("Malformed ad tag: " + request.adTagUrl));
                    for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                        listener.onAdError(event);
                    }
                }
            }
        });
    }
}
