/*
 * Sends app analytics events to Firebase Analytics, each as a named event with a Bundle of
 * parameters. One shared instance lives in a static field and is created lazily by getInstance
 * with the first Context passed; contexts given on later calls are ignored. Every track method
 * fetches the FirebaseAnalytics instance for the stored context before logging, so no call order
 * between them is needed. trackScreenView and trackScreenEvent both log under the same
 * "select_content" event name and are told apart only by their parameters.
 */
package com.garvelor.bollywoodadda.firebase;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garvelor.bollywoodadda.application.GarveLorApplication;
import com.garvelor.bollywoodadda.utils.AppUtils;

import org.json.JSONObject;

public class MyFirebaseAnalyticsTracker {
    /**
     * Package-visible static holder for the single tracker that getInstance hands out.
     */
    static MyFirebaseAnalyticsTracker firebaseTracker;
    /**
     * Static and reassigned at the start of each track method, so it holds whatever instance the
     * latest call fetched.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;

    public MyFirebaseAnalyticsTracker(Context context) {
        this.mContext = context;
        Log.d("context","created in constructor");
    }

    /**
     * Synchronized so two threads making the first call at once still end up sharing one instance;
     * the context from that first call is the one every later event uses.
     */
    public static synchronized MyFirebaseAnalyticsTracker getInstance(Context context) {
        try {
            if (firebaseTracker == null) {
                firebaseTracker = new MyFirebaseAnalyticsTracker(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firebaseTracker;
    }


    /**
     * Info and status stay empty strings when the response has no "result" key. When it does, both
     * "error_string" and result.status must be present; if either is missing, a JSONException
     * jumps to the catch and no sign_up event is logged at all.
     */
    public void trackSignupInfo(JSONObject response) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            String info = "";
            String status = "";
            if (response.has("result")) {
                info = response.getString("error_string");
                JSONObject jsonObject = response.getJSONObject("result");
                status = jsonObject.getString("status");
            }
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", AppUtils.getDeviceId(mContext));
            bundle.putString("UserInfo", info);
            bundle.putString("Status", status);
            mFirebaseAnalytics.logEvent("sign_up", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackScreenView(String screenName) {
        // This lookup sits outside the try, so only the bundle building and logging below are
        // guarded.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        try {
            Bundle screenParams = new Bundle();
            screenParams.putString("Name", screenName);
            mFirebaseAnalytics.logEvent("select_content", screenParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackPackPurchase(String packId, String packName, String planPrice, String timePeriod) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            Bundle params = new Bundle();
            // Concatenating with "" means a null packId is sent as the text "null" rather than a
            // missing value.
            params.putString("ID", ""+packId);
            params.putString("PackName", packName);
            params.putString("Price", planPrice);
            params.putString("TimePeriod", timePeriod);
            mFirebaseAnalytics.logEvent("ecommerce_purchase", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackScreenEvent(String name, String type) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            Bundle bundle = new Bundle();
            bundle.putString("Name", name);
            bundle.putString("Type", type);
            mFirebaseAnalytics.logEvent("select_content", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackEventForPlay(String category, String name, String code, String assetType, String type, String onlineOffline) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            Bundle bundle = new Bundle();
            bundle.putString("Code", code);
            bundle.putString("Type", assetType);
            bundle.putString("Name", name);
            bundle.putString("Category", category);
            bundle.putString("onLineOffLine",onlineOffline);
            mFirebaseAnalytics.logEvent("view_item", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports device model, OS release, SDK level and app version as one "DeviceInfo" event.
     */
    public void trackDevice() {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            PackageManager manager = GarveLorApplication.getInstance().getPackageManager();
            String appVersion = "";
            try {
                PackageInfo info = manager.getPackageInfo(GarveLorApplication.getInstance().getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the package lookup fails, the version falls back to "0.0" so the event is
                // still logged.
                appVersion = "0.0";
            }
            Bundle bundle = new Bundle();
            bundle.putString("Device_Name", AppUtils.getDeviceName());
            bundle.putString("Android_Version", Build.VERSION.RELEASE);
            // The SDK level is stored as an int, the only non-string parameter this class sends.
            bundle.putInt("Android_Sdk", Build.VERSION.SDK_INT);
            bundle.putString("App_Version", appVersion);
            Log.d("Device info", "Name : " + bundle);
            mFirebaseAnalytics.logEvent("DeviceInfo", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public enum Target {
        APP
    }
}
