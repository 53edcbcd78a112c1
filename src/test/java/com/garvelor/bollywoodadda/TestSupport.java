package com.garvelor.bollywoodadda;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garvelor.bollywoodadda.activities.MainActivity;
import com.garvelor.bollywoodadda.utils.ApiConstants;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import backend.BackendServer;

/** Test helper: the backend replacement on a free port, the app pointed at it, and waits. */
public final class TestSupport {

    public static BackendServer startBackend() throws IOException {
        BackendServer server = new BackendServer(0);
        ApiConstants.BASE_URL = "http://localhost:" + server.port() + "/";
        return server;
    }

    /** MainActivity opened as a notification tap for code opens it. */
    public static MainActivity launch(String code) {
        Intent intent = new Intent("NOTIFICATION_PLAY").putExtra("code", code);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Runs the main looper until the condition holds, moving the clock on by clockStepMs each turn
     * (0 holds it, so a paused or preparing player stays where it is). Fails after 20 s.
     */
    public static void await(long clockStepMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStepMs));
            Thread.sleep(5);
        }
    }
}
