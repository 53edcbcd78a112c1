/*
 * Calls each tracking method once and reads Robolectric's log under the "FirebaseAnalytics" tag.
 * It expects one entry per call, in call order. Each entry is checked by its event name and by
 * whole key=value parameters.
 */
package com.garvelor.bollywoodadda.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseAnalyticsTrackerTest {

    @Test
    public void eachCallLogsItsEventWithTheBundleTheCodeBuilds() throws Exception {
        MyFirebaseAnalyticsTracker tracker = MyFirebaseAnalyticsTracker.getInstance(RuntimeEnvironment.getApplication());
        tracker.trackSignupInfo(new JSONObject("{\"error_string\":\"Welcome\",\"result\":{\"status\":\"active\"}}"));
        // An empty object must still log both keys, with empty values.
        tracker.trackSignupInfo(new JSONObject("{}"));
        tracker.trackScreenView("Home");
        tracker.trackScreenEvent("Trailer", "vod");
        // A null ID is expected to appear as the text "null".
        tracker.trackPackPurchase(null, "Gold", "99", "30 days");
        tracker.trackDevice();

        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        assertEquals(6, events.size());
        assertEvent(events.get(0), "sign_up", "UserInfo=Welcome", "Status=active");
        assertEvent(events.get(1), "sign_up", "UserInfo=", "Status=");
        assertEvent(events.get(2), "select_content", "Name=Home");
        assertEvent(events.get(3), "select_content", "Name=Trailer", "Type=vod");
        assertEvent(events.get(4), "ecommerce_purchase", "ID=null", "PackName=Gold", "Price=99", "TimePeriod=30 days");
        // Android_Sdk=35 ties this check to the SDK level Robolectric runs.
        assertEvent(events.get(5), "DeviceInfo", "App_Version=1.0", "Android_Sdk=35");
    }

    /** The event's name, and each key=value among its parameters, whole. */
    static void assertEvent(String event, String name, String... params) {
        // The name is the text before the first space. "sign_up {UserInfo=Welcome, Status=active}"
        // gives "sign_up".
        assertEquals(name, event.substring(0, event.indexOf(' ')));
        List<String> logged = new ArrayList<>();
        // The parameter text between the first { and the last } is split on ", ". The example
        // above gives the entries UserInfo=Welcome and Status=active.
        for (String param : event.substring(event.indexOf("{") + 1, event.lastIndexOf('}')).split(", ")) {
            logged.add(param);
        }
        for (String param : params) {
            // Whole-entry matching means "UserInfo=" does not match "UserInfo=Welcome".
            assertTrue(event, logged.contains(param));
        }
    }
}
