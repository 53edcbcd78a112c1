package com.garvelor.bollywoodadda;

import static com.garvelor.bollywoodadda.TestSupport.await;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.garvelor.bollywoodadda.utils.ApiConstants;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Starts the app as Android would, under Robolectric: the backend replacement where the app's
 * setting points, the launcher activity of the manifest, then a NOTIFICATION_PLAY intent for the
 * catalogue code -Dcode as a notification tap sends it; prints what the screen shows. Not part of
 * the test run: mvn -q test -Dtest=AppLauncher -Dcode=VOD101
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(Uri.parse(ApiConstants.BASE_URL).getPort());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        System.out.println("Started " + launcher.getSimpleName() + ", backend on " + ApiConstants.BASE_URL);

        Intent tap = new Intent("NOTIFICATION_PLAY").setClass(app, launcher).putExtra("code", System.getProperty("code", "VOD101"))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity activity = Robolectric.buildActivity(launcher, tap).setup().get();
        PlayerView playerView = activity.findViewById(R.id.exoPlayerView);
        await(10, () -> playerView.getPlayer() != null && playerView.getPlayer().getPlaybackState() == Player.STATE_READY);
        Player player = playerView.getPlayer();
        System.out.println("Playing " + player.getCurrentMediaItem().playbackProperties.uri + ": ready, "
                + (player.getPlayWhenReady() ? "playing" : "paused") + " at " + player.getCurrentPosition() + " of " + player.getDuration() + " ms");
        playerView.showController(); // as a tap on the player does
        List<String> visible = new ArrayList<>();
        collectVisible(playerView, visible);
        System.out.println("Visible after a tap: " + visible);
        server.stop();
    }

    private static void collectVisible(View view, List<String> names) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID) {
            names.add(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectVisible(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }
}
