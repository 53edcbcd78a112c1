/* Stand-in for the IMA SDK (an ad service, not rebuilt here): only the members the player calls. No network; see ImaSdkFactory. */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class AdDisplayContainer {
    private ViewGroup adContainer;

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }
}
