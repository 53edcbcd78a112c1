package com.garvelor.bollywoodadda.application;

import android.app.Application;

/**
 * The app's Application. It keeps itself for code that has no context of its own.
 */
public class GarveLorApplication extends Application {
    private static GarveLorApplication instance;

    public static GarveLorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
