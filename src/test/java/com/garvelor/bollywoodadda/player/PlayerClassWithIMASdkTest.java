/*
 * Drives PlayerClassWithIMASdk through MainActivity under Robolectric, against a local
 * BackendServer and a registered fake AVC decoder so that ExoPlayer can prepare the backend's
 * media. Each test launches an asset by charge code through TestSupport and waits for it to be
 * prepared or ready. It then acts through view clicks or direct calls such as replay and
 * onAdEvent, and checks player state, views, toasts, ShadowLog output and what the backend
 * recorded. The player is reached by reflection on MainActivity's "player" field. replay rewrites
 * the loaded AssetResponseModel in place before calling playVideo again.
 */
package com.garvelor.bollywoodadda.player;

import static com.garvelor.bollywoodadda.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvelor.bollywoodadda.R;
import com.garvelor.bollywoodadda.TestSupport;
import com.garvelor.bollywoodadda.activities.MainActivity;
import com.garvelor.bollywoodadda.models.AssetResponseModel;
import com.garvelor.bollywoodadda.utils.ApiConstants;
import com.garvelor.bollywoodadda.utils.AppUtils;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerClassWithIMASdkTest {
    private BackendServer server;
    private MainActivity activity;

    @Before
    public void startBackendWithAVideoDecoder() throws Exception {
        server = TestSupport.startBackend();
        // Registers a 1280x720 video/avc decoder with ShadowMediaCodecList, advertising Baseline
        // profile at level 3.1 and flexible YUV420 output, so ExoPlayer's decoder query finds one
        // for AVC tracks.
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        MediaCodecInfo.CodecProfileLevel baseline31 = new MediaCodecInfo.CodecProfileLevel();
        baseline31.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        baseline31.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{baseline31})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // The matching shadow codec has 100000-byte input and output buffers and copies each input
        // buffer straight to its output, so frames flow without real decoding.
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(100000, 100000, (in, out) -> out.put(in)));
        // MediaCodecUtil caches decoder lists statically; clearing the cache here and in
        // stopBackend keeps one test's codec list from leaking into the next.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    @After
    public void stopBackend() {
        server.stop();
        MediaCodecUtil.clearDecoderInfoCache();
    }

    private PlayerClassWithIMASdk player() {
        // Read on every call, so a player the activity has replaced is picked up.
        return ReflectionHelpers.getField(activity, "player");
    }

    private SimpleExoPlayer exo() {
        return player().player;
    }

    private String code() {
        // Null until an asset response is loaded; awaitPrepared calls code.equals(code()), which
        // tolerates that.
        return player().assetResponseModel == null ? null : player().assetResponseModel.assetData.code;
    }

    /** Waits, with the clock held, until code's content is prepared to play. */
    private void awaitPrepared(String code) throws InterruptedException {
        // exo() is checked for null before getPlaybackState, since there may be no ExoPlayer yet.
        await(0, () -> code.equals(code()) && exo() != null && exo().getPlaybackState() != Player.STATE_IDLE);
    }

    /** Then pauses it there and moves the clock on until it is ready. */
    private void awaitReady(String code) throws InterruptedException {
        awaitPrepared(code);
        // Pausing first keeps the position where the test then seeks or reads it.
        exo().setPlayWhenReady(false);
        await(10, () -> exo().getPlaybackState() == Player.STATE_READY);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Joins every message ShadowLog captured under tag, one per line, so tests can check presence
     * and, with endsWith, the order of the latest entries.
     */
    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** The track selection of renderer 0, the video renderer. */
    private TrackSelection selection() {
        return exo().getCurrentTrackSelections().get(0);
    }

    /** Opens the quality dialog, picks position and OKs it; gives the dialog's items. */
    private List<String> chooseQuality(int position) {
        click(R.id.iv_playback_quality);
        // The dialog the click just opened is the latest one ShadowDialog saw.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        List<String> items = new ArrayList<>();
        // Labels are collected before choosing, so the caller can check the list as shown;
        // position 0 is Auto.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        shadowOf(list).performItemClick(position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return items;
    }

    /** Plays the asset that is loaded again from progressTime, with its play URL or ad tag changed. */
    private void replay(String result, String adTag, long progressTime) {
        AssetResponseModel model = player().assetResponseModel;
        // result carries the play URL, as in BackendServer's get_asset answer; the model is
        // changed in place, so later replays start from these values.
        model.result = result;
        model.assetData.advertisement_url = adTag;
        player().playVideo((FrameLayout) activity.findViewById(R.id.playerFrameLayout), model, progressTime);
    }

    @Test
    public void playsAnAssetAndGoingBackResumesItWhereItWasLeft() throws Exception {
        activity = TestSupport.launch("VOD101");
        awaitReady("VOD101");
        assertEquals(Arrays.asList("VOD101"), player().previousNextChargeCodeArrayList);
        assertTrue(logs("FirebaseAnalytics").contains("view_item"));
        assertTrue(logs("FirebaseAnalytics").contains("Code=VOD101"));

        // Seeking to 12 s before switching lets the resume position on Previous be checked
        // exactly.
        exo().seekTo(12000);
        // Switching through the activity appends LIV401 to the previous/next history.
        activity.getVideoUrlFromChargeCodeForPIP("LIV401");
        awaitReady("LIV401");
        assertEquals(Arrays.asList("VOD101", "LIV401"), player().previousNextChargeCodeArrayList);

        // Going back pops LIV401 off the history and replays VOD101 from 12000 ms.
        click(R.id.exo_prev_new);
        await(0, () -> "VOD101".equals(code()));
        assertEquals(12000, exo().getContentPosition());
        assertEquals(Arrays.asList("VOD101"), player().previousNextChargeCodeArrayList);
    }

    @Test
    public void aSourceErrorIsRetriedFourTimesThenThePlayerClosesWithItsMessage() throws Exception {
        activity = TestSupport.launch("VOD101");
        awaitReady("VOD101");
        // The backend has no media/missing.wav, so serveMedia answers 404 and every load attempt
        // ends in a source error.
        replay(ApiConstants.BASE_URL + "media/missing.wav", null, 0);
        await(500, () -> "Could not play please try again!".equals(ShadowToast.getTextOfLatestToast()));
        // A "Retry count : 4" log with no count of 5 pins the retries at exactly four before the
        // toast, the hidden frame and the released ExoPlayer.
        assertTrue(logs("Player Video").contains("Retry count : 4"));
        assertFalse(logs("Player Video").contains("Retry count : 5"));
        assertFalse(visible(R.id.playerFrameLayout));
        assertEquals(null, exo());
    }

    @Test
    public void contentPlaysAfterThePrerollOrAnAdErrorAndWithoutATag() throws Exception {
        activity = TestSupport.launch("MOV201");
        awaitPrepared("MOV201");
        assertTrue(exo().getPlayWhenReady());
        // The log must end with the ads manager load followed by the ad's events in that order,
        // with content then set to play.
        assertTrue(logs("Player").endsWith("Player onAdsManagerLoaded\nPlayer IMA Ads onAdEvent LOADED\n"
                + "Player IMA Ads onAdEvent CONTENT_PAUSE_REQUESTED\nPlayer IMA Ads onAdEvent STARTED\nPlayer IMA Ads onAdEvent COMPLETED\n"));

        String content = player().getPlayUrl();
        // "not a tag" has no http or https scheme, so AdsLoader reports a Malformed ad tag error
        // instead of loading ads; the content must still be prepared.
        replay(content, "not a tag", 0);
        awaitPrepared("MOV201");
        assertTrue(logs("Player").contains("Ad Error: Malformed ad tag: not a tag"));

        // A blank tag must take the player's no-ads path, ending the log with "Playing without
        // ads", although AdsLoader would reject " " as malformed.
        replay(content, " ", 0);
        awaitPrepared("MOV201");
        assertTrue(logs("Player").endsWith("Player : Player Playing without ads\nPlayer : resumeProgressTime : 0\n"));
    }

    @Test
    public void contentResumesWhereItWasLeftAfterASkippedAdOrAnAdError() throws Exception {
        activity = TestSupport.launch("VOD101");
        awaitReady("VOD101");
        String content = player().getPlayUrl();
        // BASE_URL + "ad" is an http URL, so AdsLoader loads an ads manager for it, with content
        // to resume at 12000 ms.
        replay(content, ApiConstants.BASE_URL + "ad", 12000);
        // Runs the main looper one task at a time and stops as soon as the ad shows, so the
        // SKIPPED event below lands while the ad is displayed.
        while (!ReflectionHelpers.<Boolean>getField(player(), "imaIsAdDisplayed")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // AdEvent's constructor is not public, hence the reflective call; a skip must hand back to
        // content at the saved position.
        player().onAdEvent(ReflectionHelpers.callConstructor(AdEvent.class, ClassParameter.from(AdEvent.AdEventType.class, AdEvent.AdEventType.SKIPPED)));
        assertEquals(12000, exo().getContentPosition());

        // The same resume position must also survive an ad error.
        replay(content, "not a tag", 12000);
        awaitPrepared("VOD101");
        assertEquals(12000, exo().getContentPosition());
    }

    @Test
    public void controlsFollowTheContentTypeAndTheirTaps() throws Exception {
        activity = TestSupport.launch("VOD101");
        awaitReady("VOD101");
        // A VOD asset shows seek, next and vod_channel; with a single history entry, Previous is
        // shown disabled.
        assertTrue(visible(R.id.exo_rew_new) && visible(R.id.exo_ffwd_new) && visible(R.id.vod_channel) && visible(R.id.exo_next_new));
        assertTrue(visible(R.id.exo_prev_disable_new) && !visible(R.id.exo_prev_new) && !visible(R.id.live_channel));

        // Each forward tap moves 10 s: two taps give 20000 and "20 secs >>", and one rewind then
        // goes back to 10000.
        click(R.id.exo_ffwd_new);
        click(R.id.exo_ffwd_new);
        TextView label = activity.findViewById(R.id.textViewForwardBackward);
        assertEquals("20 secs >>", label.getText().toString());
        assertEquals(20000, exo().getContentPosition());
        click(R.id.exo_rew_new);
        assertEquals("10 secs <<", label.getText().toString());
        assertEquals(10000, exo().getContentPosition());
        // Two seconds of main-looper time must hide the seek label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, label.getVisibility());
        click(R.id.exo_play_pause);
        assertTrue(exo().getPlayWhenReady());
        click(R.id.exo_play_pause);
        assertFalse(exo().getPlayWhenReady());

        // Next needs the recommendations in pipModel; VOD101's first one is MOV201.
        await(0, () -> player().pipModel != null);
        click(R.id.exo_next_new); // the first recommendation
        awaitPrepared("MOV201");

        activity.getVideoUrlFromChargeCodeForPIP("LIV401");
        awaitReady("LIV401");
        // A live asset hides the seek buttons and shows live_channel in place of vod_channel; with
        // more than one history entry, Previous is enabled.
        assertTrue(!visible(R.id.exo_rew_new) && !visible(R.id.exo_ffwd_new) && visible(R.id.live_channel) && !visible(R.id.vod_channel));
        assertTrue(visible(R.id.exo_prev_new) && !visible(R.id.exo_prev_disable_new));
        SimpleExoPlayer paused = exo();
        click(R.id.exo_play_pause); // live TV fetches its URL again
        // A new ExoPlayer instance, not a resumed one, shows that playback was set up again.
        await(0, () -> exo() != paused);
        awaitReady("LIV401");
    }

    @Test
    public void theQualityDialogListsAutoAndEachVideoTrackAndAppliesTheChoice() throws Exception {
        activity = TestSupport.launch("VOD101");
        awaitReady("VOD101");
        // Position 2 picks the 320x180 track, so the video renderer must then hold just that one
        // track.
        assertEquals(Arrays.asList("Auto", "160x90, 0.12 Mbps", "320x180, 0.25 Mbps", "640x360, 0.50 Mbps"), chooseQuality(2));
        await(10, () -> selection().length() == 1 && selection().getFormat(0).height == 180);

        chooseQuality(0); // Auto: adaptive over all three again
        await(10, () -> selection().length() == 3);
    }

    @Test
    public void theDataSavingSwitchFixesTheLowestTrackAndGoesBackToAuto() throws Exception {
        activity = TestSupport.launch("VOD101");
        awaitReady("VOD101");
        assertEquals("2G", AppUtils.getNetworkMode(activity)); // Robolectric's network
        // The first tap must pin the 90-line track, the lowest of the three; the second brings
        // back adaptive selection over all three.
        click(R.id.playerDataSavingIcon);
        await(10, () -> selection().length() == 1 && selection().getFormat(0).height == 90);
        click(R.id.playerDataSavingIcon);
        await(10, () -> selection().length() == 3);
    }

    @Test
    public void recommendationsPlayAtTheEndOnAnOverlayTapAndFromThePipList() throws Exception {
        activity = TestSupport.launch("VOD101");
        awaitReady("VOD101");
        await(0, () -> player().pipModel != null);
        View pip = activity.findViewById(R.id.jw_player_pip_frame_layout);
        // The PiP icon toggles the recommendation frame between VISIBLE and GONE.
        click(R.id.playerPipIcon);
        assertEquals(View.VISIBLE, pip.getVisibility());
        click(R.id.playerPipIcon);
        assertEquals(View.GONE, pip.getVisibility());

        exo().seekTo(29000);
        click(R.id.exo_play_pause);
        await(10, () -> "MOV201".equals(code())); // the end of VOD101 plays its first recommendation
        awaitPrepared("MOV201");
        await(0, () -> player().pipModel != null);
        // A bare ACTION_DOWN on the recommendation overlay plays MOV201's recommendation, here
        // VOD101.
        activity.findViewById(R.id.rl_recommend).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        awaitReady("VOD101");

        await(0, () -> player().pipModel != null);
        click(R.id.playerPipIcon);
        RecyclerView list = activity.findViewById(R.id.pip_recycler_view);
        // Gives the RecyclerView main-looper time to bind its rows before they are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(2, list.getAdapter().getItemCount());
        TextView row = (TextView) list.findViewHolderForAdapterPosition(1).itemView;
        // Row 1 is the second recommendation; tapping it must close the list and play EPI301.
        assertEquals("Family Ties, Episode 1", row.getText().toString());
        row.performClick();
        assertEquals(View.GONE, pip.getVisibility());
        awaitPrepared("EPI301");
    }

    @Test
    public void mainActivitySharesAddsToThePlaylistGoesFullscreenMinimizesAndHides() throws Exception {
        // A fixed ANDROID_ID makes the device_id sent with add_to_playlist known, so the backend's
        // playlists map can be read by it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        activity = TestSupport.launch("VOD101");
        awaitReady("VOD101");
        click(R.id.playerShareIcon);
        // The share tap starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent, carrying
        // the asset name and play URL as its text.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Monsoon Melody " + ApiConstants.BASE_URL + "media/hls/master.m3u8", send.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.playerPlayListIcon);
        // The toast shows the error_string of the backend's 200 answer.
        await(0, () -> "Monsoon Melody added to your playlist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("VOD101"), server.playlists.get("device-1"));

        click(R.id.fullscreen);
        // Fullscreen asks for sensor landscape and swaps the minimize icon for the PiP icon; a
        // second tap swaps them back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(visible(R.id.playerPipIcon) && !visible(R.id.playerMinimizeVideo));
        click(R.id.fullscreen);
        assertTrue(!visible(R.id.playerPipIcon) && visible(R.id.playerMinimizeVideo));

        click(R.id.playerMinimizeVideo);
        // Minimizing scales the player frame to half and turns its controller off.
        assertEquals(0.5f, activity.findViewById(R.id.playerFrameLayout).getScaleX(), 0f);
        assertFalse(player().playerView.getUseController());

        player().pipModel = null; // with no recommendations the end of the video hides the player
        exo().seekTo(29000);
        exo().setPlayWhenReady(true);
        await(10, () -> !visible(R.id.playerFrameLayout));
    }
}
