/*
 * Runs RegistrationIntentService under Robolectric against a local BackendServer. Before each test
 * the stored device token is seeded as "old"; each test then reads back what was stored and what
 * the backend recorded. A token is expected to be stored only on a 200 answer, cleared on an
 * unparsable answer or a failed request, and left alone when FirebaseInstanceId has none. The
 * static ApiConstants.BASE_URL is put back inside the test that changes it, and
 * FirebaseInstanceId's "token" field in stopBackend.
 */
package com.garvelor.bollywoodadda.firebase;

import static com.garvelor.bollywoodadda.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garvelor.bollywoodadda.TestSupport;
import com.garvelor.bollywoodadda.utils.ApiConstants;
import com.garvelor.bollywoodadda.utils.AppSharedPrefrence;
import com.garvelor.bollywoodadda.utils.AppSharedPrefrence.PREF_KEY;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Objects;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read before any test nulls it, so stopBackend can write the same value back.
     */
    private final String token = FirebaseInstanceId.getInstance().getToken();
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = TestSupport.startBackend();
        // "old" lets a test tell apart a token left alone, replaced or cleared (null).
        AppSharedPrefrence.putString(context, PREF_KEY.DEVICE_TOKEN, "old");
    }

    @After
    public void stopBackend() {
        server.stop();
        ReflectionHelpers.setField(FirebaseInstanceId.getInstance(), "token", token);
    }

    private void register() {
        Robolectric.buildService(RegistrationIntentService.class).create().startCommand(0, 1);
    }

    private void awaitStored(String value) throws InterruptedException {
        // Objects.equals lets a null value match a cleared preference.
        await(0, () -> Objects.equals(value, AppSharedPrefrence.getString(context, PREF_KEY.DEVICE_TOKEN)));
    }

    /** Gives an answer time to arrive, for cases where it is to change nothing. */
    private static void settle() throws InterruptedException {
        // Gives about one second of real time in 20 ms steps, idling the main looper each step so
        // callbacks posted to it run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void storesTheTokenOnlyWhenTheBackendAnswers200() throws Exception {
        register(); // no OTP session yet: the backend answers 401
        settle();
        assertEquals("old", AppSharedPrefrence.getString(context, PREF_KEY.DEVICE_TOKEN));

        AppSharedPrefrence.putString(context, PREF_KEY.OTP_SESSION_ID, "session-1");
        register();
        awaitStored(token);
        // BackendServer keys tokens by the authorization header, so this also shows that the
        // session id went out as that header.
        assertEquals(token, server.deviceTokens.get("session-1"));
    }

    @Test
    public void clearsTheTokenOnAnUnparsableAnswerOrAFailedRequest() throws Exception {
        AppSharedPrefrence.putString(context, PREF_KEY.OTP_SESSION_ID, "session-1");
        String backend = ApiConstants.BASE_URL;
        ApiConstants.BASE_URL = backend + "media/hls/master.m3u8?"; // answers 200 with a playlist, not JSON
        register();
        awaitStored(null);

        // Reseeded, or the second case could pass on the null the first case left.
        AppSharedPrefrence.putString(context, PREF_KEY.DEVICE_TOKEN, "old");
        ApiConstants.BASE_URL = backend;
        server.stop();
        register();
        awaitStored(null);
    }

    @Test
    public void sendsNothingWithoutAToken() throws Exception {
        AppSharedPrefrence.putString(context, PREF_KEY.OTP_SESSION_ID, "session-1");
        ReflectionHelpers.setField(FirebaseInstanceId.getInstance(), "token", null);
        register();
        settle();
        // BackendServer records a token only on a 200 answer, so an empty map means none was
        // accepted.
        assertTrue(server.deviceTokens.isEmpty());
        assertEquals("old", AppSharedPrefrence.getString(context, PREF_KEY.DEVICE_TOKEN));
    }
}
