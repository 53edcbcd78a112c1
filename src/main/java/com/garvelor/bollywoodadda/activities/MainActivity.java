/*
 * Plays backend assets in a player drawn inside a frame layout and keeps the player's screen
 * state. A code goes into charge_code, and getVideoUrlFromServer posts it as GET_ASSET. Before
 * that post, the position of the asset leaving is saved under its code. onResponse parses the
 * answer, plays the asset from its saved position or 0, and then chains a RECOMMENDATIONS post
 * whose list is handed to the player. The request codes are the only way the shared onResponse
 * tells these answers apart. Minimizing and restoring only scale the frame.
 */
package com.garvelor.bollywoodadda.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.garvelor.bollywoodadda.R;
import com.garvelor.bollywoodadda.firebase.RegistrationIntentService;
import com.garvelor.bollywoodadda.interfaces.ApiResponseListener;
import com.garvelor.bollywoodadda.models.AssetResponseModel;
import com.garvelor.bollywoodadda.models.MoviesContentModel;
import com.garvelor.bollywoodadda.player.PlayerClassWithIMASdk;
import com.garvelor.bollywoodadda.utils.ApiCall;
import com.garvelor.bollywoodadda.utils.ApiConstants;
import com.garvelor.bollywoodadda.utils.AppUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Hosts the player in its frame layout and gets the assets it plays from the backend. A
 * NOTIFICATION_PLAY intent plays the asset of its "code" extra.
 */
public class MainActivity extends AppCompatActivity implements ApiResponseListener {
    /**
     * Each code goes to ApiCall with its request and comes back in onResponse or onError, so the
     * three values must stay distinct.
     */
    private static final int REQUEST_ASSET = 1;
    private static final int REQUEST_RECOMMENDATIONS = 2;
    private static final int REQUEST_PLAYLIST = 3;

    /**
     * The code the next getVideoUrlFromServer asks for. It is set by
     * getVideoUrlFromChargeCodeForPIP.
     */
    public String charge_code;

    private PlayerClassWithIMASdk player;
    private FrameLayout playerFrameLayout;
    /**
     * Null until the first GET_ASSET answer succeeds. shareVideo and addToPlayList read it, so
     * they expect an asset to have loaded.
     */
    private AssetResponseModel assetResponseModel;
    // Where each asset was left, so that going back to it resumes there.
    private final HashMap<String, Long> resumeTimes = new HashMap<>();
    /**
     * The screen's own fullscreen flag. It is re-applied to the player after each new video.
     */
    private boolean isFullscreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        playerFrameLayout = findViewById(R.id.playerFrameLayout);
        player = new PlayerClassWithIMASdk(this);

        startService(new Intent(this, RegistrationIntentService.class));

        // Calling equals on the literal handles an intent with no action without throwing.
        if ("NOTIFICATION_PLAY".equals(getIntent().getAction())) {
            getVideoUrlFromChargeWithDraggabelOpen(getIntent().getStringExtra("code"));
        }
    }

    @Override
    protected void onDestroy() {
        player.handlePlayreClose();
        super.onDestroy();
    }

    /**
     * Asks the backend for the asset of charge_code and plays it.
     */
    public void getVideoUrlFromServer() {
        // Live TV entries are never stored, so a live channel always restarts at 0. If VOD101 is
        // at 30000 ms when MOV201 is requested, VOD101 maps to 30000 ms and resumes there later.
        // Requesting the same code again stores its current position, so it continues from where
        // it was.
        if (assetResponseModel != null && !player.getContentType().equalsIgnoreCase("livetv")) {
            resumeTimes.put(assetResponseModel.assetData.code, player.getCurrentPlayerTime());
        }
        // A null charge_code goes out as an empty value, because ApiCall sends null parameters as
        // "".
        post(ApiConstants.API_ADDRESS.GET_ASSET, charge_code, REQUEST_ASSET);
    }

    public void getVideoUrlFromChargeCodeForPIP(String code) {
        charge_code = code;
        getVideoUrlFromServer();
    }

    /**
     * Plays the code in the full-size player, also when it was minimized.
     */
    public void getVideoUrlFromChargeWithDraggabelOpen(String code) {
        // A scale of 1 undoes the 0.5 scale that minimizeDraggableView set.
        playerFrameLayout.setScaleX(1f);
        playerFrameLayout.setScaleY(1f);
        player.setPlayerControlVisible();
        getVideoUrlFromChargeCodeForPIP(code);
    }

    /**
     * Plays the first recommendation for the asset playing, when there are any.
     */
    public void playNextRecommend() {
        // Does nothing when the model, its list or the list's first entry is missing.
        if (player.pipModel != null && player.pipModel.result != null && !player.pipModel.result.isEmpty()) {
            getVideoUrlFromChargeCodeForPIP(player.pipModel.result.get(0).code);
        }
    }

    public void hideDraggableView() {
        playerFrameLayout.setVisibility(View.GONE);
    }

    public void handleDraggableClose() {
        player.handlePlayreClose();
        hideDraggableView();
    }

    /**
     * Shrinks the player into the bottom corner, without its controls.
     */
    public void minimizeDraggableView() {
        // With the pivot at the bottom-right corner, a 0.5 scale keeps that corner fixed. A
        // 1080x600 frame is then drawn as 540x300 in the bottom-right.
        playerFrameLayout.setPivotX(playerFrameLayout.getWidth());
        playerFrameLayout.setPivotY(playerFrameLayout.getHeight());
        playerFrameLayout.setScaleX(0.5f);
        playerFrameLayout.setScaleY(0.5f);
        player.setPlayerControlHide();
    }

    public void doToggleFullscreen() {
        isFullscreen = !isFullscreen;
        // UNSPECIFIED on leaving hands orientation back to the system instead of forcing portrait.
        setRequestedOrientation(isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        player.setIsFullScreen(isFullscreen);
    }

    public void shareVideo() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, assetResponseModel.assetData.name);
        intent.putExtra(Intent.EXTRA_TEXT, assetResponseModel.assetData.name + " " + player.getPlayUrl());
        startActivity(Intent.createChooser(intent, "Share"));
    }

    public void addToPlayList() {
        post(ApiConstants.API_ADDRESS.ADD_TO_PLAYLIST, assetResponseModel.assetData.code, REQUEST_PLAYLIST);
    }

    private void post(ApiConstants.API_ADDRESS address, String code, int requestCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("charge_code", code);
        params.put("device_id", AppUtils.getDeviceId(this));
        // No extra headers and no loader text are sent. Answers come back to this activity's
        // onResponse or onError on the main thread.
        ApiCall.getInstance().makePostRequest(this, address.path, params, new HashMap<String, String>(), this, "", requestCode);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Any error_code other than "200" shows error_string, and optString gives "" when it
            // is absent. Playlist answers show error_string even on success. A missing error_code
            // throws JSONException, which only lands in the catch below.
            if (!jsonObject.getString("error_code").equals("200") || requestCode == REQUEST_PLAYLIST) {
                AppUtils.showToast(this, jsonObject.optString("error_string"));
            } else if (requestCode == REQUEST_ASSET) {
                assetResponseModel = new Gson().fromJson(response, AssetResponseModel.class);
                // A null lookup means the asset has not played before, so it starts at 0.
                Long resumeTime = resumeTimes.get(assetResponseModel.assetData.code);
                playerFrameLayout.setVisibility(View.VISIBLE);
                player.playVideo(playerFrameLayout, assetResponseModel, resumeTime == null ? 0 : resumeTime);
                // A new video resets the player's fullscreen state; this screen's stays.
                player.setIsFullScreen(isFullscreen);
                // Recommendations are asked for only after the asset has started, keyed by the
                // code the server returned.
                post(ApiConstants.API_ADDRESS.RECOMMENDATIONS, assetResponseModel.assetData.code, REQUEST_RECOMMENDATIONS);
            } else if (requestCode == REQUEST_RECOMMENDATIONS) {
                player.initializePlayerPip(new Gson().fromJson(response, MoviesContentModel.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        // Every failure gets the same toast, whatever the request. The error text is not shown.
        AppUtils.showToast(this, getString(R.string.no_internet_connection));
    }
}
