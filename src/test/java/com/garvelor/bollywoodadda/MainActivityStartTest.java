/*
 * Launches the app under Robolectric and checks how it starts. The application instance is
 * registered, and the manifest's launcher is MainActivity. The activity and player layouts inflate
 * with every view the screens use, and token registration starts. The launch intent has no
 * NOTIFICATION_PLAY action, so no asset request is made.
 */
package com.garvelor.bollywoodadda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garvelor.bollywoodadda.activities.MainActivity;
import com.garvelor.bollywoodadda.application.GarveLorApplication;
import com.garvelor.bollywoodadda.firebase.RegistrationIntentService;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void launcherOpensMainActivityWithThePlayerAndStartsTokenRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        // GarveLorApplication.onCreate stores itself before any test runs. The same object proves
        // the manifest names this class as the Application.
        assertSame(app, GarveLorApplication.getInstance());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup drives create, start and resume, so onCreate, and its service start, has run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        PlayerView playerView = activity.findViewById(R.id.exoPlayerView);
        for (int id : new int[]{R.id.playerProgressBar, R.id.rl_recommend, R.id.iv_recommend_close, R.id.tv_timing,
                R.id.recommend_title, R.id.iv_recommend, R.id.pip_recycler_view, R.id.jw_player_pip_frame_layout}) {
            assertNotNull(activity.findViewById(id));
        }
        // Searched from the PlayerView, so these ids must live inside the player's own view tree.
        for (int id : new int[]{R.id.exo_play_pause, R.id.playerHeaderLayout, R.id.playerShareIcon, R.id.playerDataSavingIcon,
                R.id.playerPlayListIcon, R.id.playerPipIcon, R.id.playerMinimizeVideo, R.id.fullscreen, R.id.iv_playback_quality,
                R.id.exo_next_new, R.id.exo_next_disable_new, R.id.exo_prev_new, R.id.exo_prev_disable_new, R.id.exo_rew_new,
                R.id.exo_ffwd_new, R.id.textViewForwardBackward, R.id.live_channel, R.id.vod_channel}) {
            assertNotNull(playerView.findViewById(id));
        }
        // The first started service is the one MainActivity.onCreate started.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
