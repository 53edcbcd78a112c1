/* Stand-in for the IMA SDK (an ad service, not rebuilt here): only the members the player calls. No network; see ImaSdkFactory. */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

/**
 * Makes the stand-in's loaders, containers and requests. A loader hands an AdsManager to its
 * loaded listeners for an http(s) ad tag, else an AdErrorEvent to its error listeners; the manager
 * sends LOADED on init() and plays one pre-roll on start(). Nothing is fetched or shown, and every
 * event arrives on the main thread.
 */
public class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdsLoader createAdsLoader(Context context) {
        return new AdsLoader();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
