/*
 * Delivers FCM data messages to the messaging service through start commands, against the backend
 * replacement on a free port. After each delivery, it waits for the notification and checks its
 * style, text and tap intent. The first test replays the tap through MainActivity until the player
 * is ready on the backend's stream. The second checks that only an image gets a picture and that
 * no field carries into a later message.
 */
package com.garvelor.bollywoodadda.firebase;

import static com.garvelor.bollywoodadda.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.garvelor.bollywoodadda.R;
import com.garvelor.bollywoodadda.TestSupport;
import com.garvelor.bollywoodadda.activities.MainActivity;
import com.garvelor.bollywoodadda.utils.ApiConstants;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private BackendServer server;
    /**
     * JUnit builds a new test object per test, so each test gets its own created service, shared
     * by its deliveries.
     */
    private final ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class).create();
    /**
     * Counts deliveries. It is the start id and the number of notifications expected after each
     * delivery.
     */
    private int delivered;

    @Before
    public void startBackend() throws Exception {
        // Points BASE_URL at the new port before each test, so the app's requests reach this
        // server.
        server = TestSupport.startBackend();
    }

    @After
    public void stopBackend() {
        // @After runs even when the test fails, so the port is released.
        server.stop();
    }

    /** Delivers a data message as Firebase does and gives the notification it posted. */
    private Notification deliver(String... keysAndValues) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments come in key, value pairs, and the first pair must be the title, since the
        // lookup below reads index 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A fresh start id per delivery. The wait below then expects one more notification.
        service.withIntent(intent).startCommand(0, ++delivered);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Steps the clock 1 ms at a time until the notification is posted.
        await(1, () -> shadowOf(manager).getAllNotifications().size() == delivered);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (keysAndValues[1].equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        throw new AssertionError("no notification titled " + keysAndValues[1]);
    }

    @Test
    public void aDataMessagePostsANotificationWhoseTapPlaysTheAsset() throws Exception {
        Notification notification = deliver("title", "New tonight", "alert", "Monsoon Melody is here",
                "assetcode", "VOD101", "asset_type", "vod", "asset_name", "Monsoon Melody", "push_id", "7");

        assertEquals("Monsoon Melody is here", notification.extras.getString(Notification.EXTRA_TEXT));
        // A message without an image uses the big-text style.
        assertEquals("android.app.Notification$BigTextStyle", notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // The intent held inside the notification's PendingIntent, as a tap would send it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("NOTIFICATION_PLAY", tap.getAction());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("vod", tap.getStringExtra("asset_type"));
        assertEquals("7", tap.getStringExtra("push_id"));

        // The tap is replayed into MainActivity, which posts GET_ASSET for VOD101 to the backend.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        PlayerView playerView = activity.findViewById(R.id.exoPlayerView);
        // Steps the clock 10 ms at a time until the player reaches STATE_READY.
        await(10, () -> playerView.getPlayer() != null && playerView.getPlayer().getPlaybackState() == Player.STATE_READY);
        // The backend's play URL lies under BASE_URL, so it proves the stream came from this
        // server.
        assertEquals(ApiConstants.BASE_URL + "media/hls/master.m3u8",
                playerView.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void onlyAMessageWithAnImageGetsThePictureAndNoneKeepsAnEarlierMessagesFields() throws Exception {
        // The image is served by the backend, so the picture download can succeed.
        Notification first = deliver("title", "Poster", "alert", "See it", "image", ApiConstants.BASE_URL + "media/poster.png",
                "url", "https://example.invalid/poster", "assetcode", "MOV201");
        assertEquals("android.app.Notification$BigPictureStyle", first.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(first.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("https://example.invalid/poster", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("url"));

        // Has no image, url or assetcode, so none of the first message's values may appear.
        Notification second = deliver("title", "Plain", "alert", "Just text");
        assertEquals("android.app.Notification$BigTextStyle", second.extras.getString(Notification.EXTRA_TEMPLATE));
        Intent tap = shadowOf(second.contentIntent).getSavedIntent();
        // Null url and code show that no field from the earlier message was reused.
        assertNull(tap.getStringExtra("url"));
        assertNull(tap.getStringExtra("code"));
    }
}
