/*
 * Wraps an ExoPlayer instance and the IMA ads SDK to play one asset at a time inside a host
 * layout. The layout's context must be MainActivity, which receives navigation, sharing and close
 * requests. playVideo first tears down any earlier player through initPlayer, then binds the
 * control views and builds an HLS or progressive source. If the asset carries an ad tag, preparing
 * the content waits until an IMA ad event or ad error starts it; otherwise content plays at once,
 * seeking to the resume position. A list of charge codes records play history for the previous
 * button, and a track selector plus a dialog drive manual quality and data-saving choices.
 */
package com.garvelor.bollywoodadda.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.garvelor.bollywoodadda.R;
import com.garvelor.bollywoodadda.activities.MainActivity;
import com.garvelor.bollywoodadda.adapters.PipAdapter;
import com.garvelor.bollywoodadda.firebase.MyFirebaseAnalyticsTracker;
import com.garvelor.bollywoodadda.interfaces.PipSelectedListener;
import com.garvelor.bollywoodadda.models.AssetModel;
import com.garvelor.bollywoodadda.models.AssetResponseModel;
import com.garvelor.bollywoodadda.models.MoviesContentModel;
import com.garvelor.bollywoodadda.utils.AppUtils;
import com.garvelor.bollywoodadda.utils.NetworkConnection;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Registers itself as the IMA ad event and ad error listener and as the callback of the PIP
 * adapter. onAudioFocusChange has an empty body, so audio focus changes have no effect on
 * playback.
 */
public class PlayerClassWithIMASdk implements AudioManager.OnAudioFocusChangeListener, PipSelectedListener, AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    /**
     * Cast to MainActivity in many handlers, so any other kind of Context makes those handlers
     * throw ClassCastException.
     */
    private Context context;
    private FrameLayout playerFrameLayout, playerControlsFrameLayout, forwardRewindFrameLayout;
    private FrameLayout jwPlayerHeaderLayout;
    private ImageView mPlayerPlayPause;
    private ProgressBar progressBar;
    private ImageView mPlayerShareIcon;
    private ToggleButton mPlayerDataSavingIcon;
    private ImageView mPlayerPlayListIcon;
    private ImageView mPlayerPipIcon;
    private ImageView mPlayerMinimizeVideo;
    private ImageView mPlayerFullScreen;
    private ImageView mPlayerNext;
    private ImageView mPlayerNextDisable;
    private ImageView mPlayerPrevious;
    private ImageView mPlayerPreviousDisable;
    private ImageView mPlayerRewind;
    private ImageView mPlayerForward;
    private ImageView quality_setting;

    private RelativeLayout rel_recommend;
    private ImageView mRecommend_close;
    private FrameLayout mPlayerPipFrameLayout;
    private TextView mTvTiming, tv_recommend_title, textViewForwardBackward;
    private ImageView mRecommendImg;
    private RecyclerView mPlayerPipRecyclerView;
    /**
     * Recommendation list behind the PIP strip. While it is non-null, the end of playback asks
     * MainActivity for the next recommendation instead of hiding the view.
     */
    public MoviesContentModel pipModel;
    /**
     * timerTaskForPlayerAds is cancelled and cleared in handlePlayreClose, while singleTask and
     * twoMinuteTask are cancelled in closeNextRecommend; each is touched only when non-null.
     */
    private Timer timerTaskForPlayerAds;
    private Timer singleTask;
    private Timer twoMinuteTask;
    private String resumeDataResponse;

    LinearLayout liveChannelPlayerProgress, vodChannelPlayerProgress;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object; the click-counter reset runs there.
     */
    final Handler handler = new Handler();

    private boolean isFullscreen;
    /**
     * Set true on any track change and cleared on close; isPlayingAd() does not read it and asks
     * the player instead.
     */
    boolean isPlayerPlayingAd = false;
    boolean isResume = false;
    boolean isOffline = false;
    /**
     * Millisecond position that content seeks to right after each prepare, both on direct start
     * and after an ad. Zero means start from the beginning, and handlePlayreClose resets it to
     * zero.
     */
    long resumeProgressTime = 0;
    /**
     * Number of offline videos, compared with the history size to enable or disable the previous
     * and next buttons when isOffline is set.
     */
    public int offlineVideoCount = 0;
    /**
     * Source-error retries so far; compared against 3 in onPlayerError and reset to 0 on close.
     */
    public int playerRetryCount = 0;

    /**
     * Play history of charge codes, with the current asset last and no duplicates. The previous
     * button drops the last entry and plays the new last one.
     */
    public ArrayList<String> previousNextChargeCodeArrayList = new ArrayList<>();
    /**
     * Quality dialog labels, rebuilt by getTracks with "Auto" at position 0 and one label per
     * track after it.
     */
    private CharSequence[] items = null;
    /**
     * Dialog position currently chosen, where 0 means Auto and n means track n-1. It is also the
     * preselected row when the dialog opens.
     */
    int selecteQulityIndex = 0;
    boolean isDataSavingModeOn = false;
    /**
     * Override applied to renderer 0 by onQualityChangeClick; null means adaptive selection.
     */
    private DefaultTrackSelector.SelectionOverride override;


    String offlineLocalUrl = "";

    private TrackGroup group;
    private TrackGroupArray trackGroups;

    PlayerView playerView;
    SimpleExoPlayer player;
    protected String userAgent;
    private DefaultTrackSelector trackSelector;
    private TrackSelectionHelper trackSelectionHelper;

    AssetResponseModel assetResponseModel;
    DataSource.Factory dataSourceFactory;
    /**
     * Built once per playVideo and prepared again by retry and by every ad-ending path.
     * handlePlayreClose nulls it, after which retry does nothing.
     */
    MediaSource contentMediaSource;
    private String contentType;
    private String chargeCode;
    private String charge_code;


    /* For IMA SDK */
    private ImaSdkFactory imaSdkFactory;
    private AdsLoader imaAdsLoader;
    private AdsManager imaAdsManager;
    AdDisplayContainer imaAdDisplayContainer; // Container the ads are rendered into.

    private boolean imaIsAdDisplayed;// Whether an ad is displayed.

    private Uri loadedAdTagUri;

    private ViewGroup adUiViewGroup;

    private ViewGroup adOverlayViewGroup;

    /**
     * Only stores the context and derives userAgent, which is used only by
     * buildHttpDataSourceFactory. The player itself is built later, in initPlayer.
     */
    public PlayerClassWithIMASdk(Context context) {
        this.context = context;

        userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
    }

    /**
     * Entry point for online playback. Any exception thrown during setup is logged and swallowed,
     * so a failure part-way leaves the player built but not prepared, and the caller gets no
     * signal.
     */
    public void playVideo(FrameLayout playerFrameLayout, final AssetResponseModel assetResponseModel, long progressTime) {
        try {

            showMessage("Player playVideo");

            // Assigned before initPlayer because initPlayer and the header-icon binding look up
            // their views from this layout.
            this.playerFrameLayout = playerFrameLayout;

            // initPlayer calls handlePlayreClose, which nulls assetResponseModel and zeroes
            // resumeProgressTime. The fields below must therefore be set after this call or they
            // would be wiped.
            initPlayer(this.playerFrameLayout);

            showMessage("Player playVideo after initialisation");

            isOffline = false;
            this.assetResponseModel = assetResponseModel;

            Uri videoUri = Uri.parse(this.assetResponseModel.result);

            String adsTagUrl = this.assetResponseModel.assetData.advertisement_url;
            resumeProgressTime = progressTime;
            contentType = this.assetResponseModel.assetData.type;
            chargeCode = this.assetResponseModel.assetData.code;

            // Must exist before buildMediaSource, because both the HLS and the progressive
            // factories read dataSourceFactory.
            dataSourceFactory = new DefaultHttpDataSourceFactory(this.assetResponseModel.result, new DefaultBandwidthMeter());

            contentMediaSource = buildMediaSource(videoUri);

            // Moves this asset's code to the end of the history, so the previous button treats it
            // as the current item.
            addChargeCodeIntoNextPreviousArray(chargeCode);

            trackFirebasePlayEvent(this.assetResponseModel.assetData);

            // A null, blank or whitespace-only tag skips ads. For a real tag, prepare and play are
            // left to onAdEvent or onAdError, so content does not start until the ad flow ends or
            // fails.
            if (adsTagUrl != null && adsTagUrl.trim().length() > 0 && !adsTagUrl.equalsIgnoreCase("")) {
                showMessage("Player Ad Uri : " + adsTagUrl);
                createAdsLoader(adsTagUrl, playerView);
            } else {
                showMessage("Player : Player Playing without ads");
                // handlePlayreClose hides the video surface, so it is shown again before content
                // plays.
                playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                player.prepare(contentMediaSource);

                // The seek follows prepare so that it applies to the newly prepared source; a
                // value of 0 keeps the default start.
                if (resumeProgressTime > 0) {
                    player.seekTo(resumeProgressTime);
                }

                showMessage("Player : resumeProgressTime : " + resumeProgressTime);

                play();
            }
        } catch (Exception e) {
            Log.d("Player Ads", "startPlayerWithAds Exception");
            e.printStackTrace();
        }
    }


    /**
     * Formats a millisecond count as hours, minutes and seconds, leaving out zero parts. For
     * example, 3,725,000 ms gives 5 seconds, 62 % 60 = 2 minutes and 1 hour, so the result is "1
     * hrs 2 mins 5 secs ". Hours wrap at 24, and the result keeps a trailing space.
     */
    private String getTimeInDisplayFormat(long currentTimeInMillis) {
        String currentTime = "";
        String mSecond = "";
        String mMinute = "";
        String mHour = "";

        if (currentTimeInMillis > 0) {
            int seconds = (int) (currentTimeInMillis / 1000) % 60;
            int minutes = (int) ((currentTimeInMillis / (1000 * 60)) % 60);
            int hours = (int) ((currentTimeInMillis / (1000 * 60 * 60)) % 24);

            if (seconds > 0) {
                mSecond = seconds + " secs ";
            }

            if (minutes > 0) {
                mMinute = minutes + " mins ";
            }

            if (hours > 0) {
                mHour = hours + " hrs ";
            }

            currentTime = mHour + mMinute + mSecond;
        } else {
            // Zero and negative inputs both produce this fixed text. A positive value below 1000
            // ms produces an empty string, because every part is 0.
            currentTime = "0 hrs 0 mins";
        }

        return currentTime;
    }

    /**
     * Re-prepares the same source and resumes. It does nothing if the player was released or
     * closed, because either field is then null.
     */
    public void retry() {
        if (player != null && contentMediaSource != null) {
            progressBar.setVisibility(View.VISIBLE);
            player.prepare(contentMediaSource);
            player.setPlayWhenReady(true);

            Log.d("Player Video", "Retry count : " + playerRetryCount);
        }
    }

    public void play() {
        if (player != null)
            player.setPlayWhenReady(true);
    }

    public void pause() {
        if (player != null)
            player.setPlayWhenReady(false);
    }

    public void stop() {
        if (player != null)
            player.stop();
    }

    /**
     * Releases the player without touching views, ads or the other state fields; handlePlayreClose
     * does the full reset.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Builds a fresh SimpleExoPlayer bound to the PlayerView in the given layout, with an adaptive
     * track selector and a listener that turns buffering, end-of-playback and errors into
     * progress-bar changes and MainActivity calls.
     */
    public void initPlayer(FrameLayout playerFrameLayout) {

        showMessage("Player initPlayer");
        // Releases any earlier player and ad objects first, so only one player holds the surface
        // at a time.
        handlePlayreClose();

        playerView = playerFrameLayout.findViewById(R.id.exoPlayerView);
        // Keeps the controller hidden when playback starts; it appears only on a touch.
        playerView.setControllerAutoShow(false);

        progressBar = playerFrameLayout.findViewById(R.id.playerProgressBar);
        progressBar.setVisibility(View.VISIBLE);

        // 1. Create a default TrackSelector
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

        // The same selector is stored in a field, because the quality dialog and the data-saving
        // toggle read its mapped track info later.
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);

        // Decided by useExtensionRenderers, whose answer is fixed in the code, so the mode does
        // not change between calls.
        @DefaultRenderersFactory.ExtensionRendererMode
        int extensionRendererMode =
                useExtensionRenderers()
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;

        DefaultRenderersFactory renderersFactory =
                new DefaultRenderersFactory(context, extensionRendererMode);

        // 2. Create the player
        player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).build();
        // Depends on playerView and playerFrameLayout being set, because the header buttons and
        // their listeners are looked up from them.
        initializePlayerHeaderIcons();
        playerView.setPlayer(player);

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.d("Player Video", "onTimelineChanged");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.d("Player Video", "onTracksChanged");
                // Fires for content as well as ad tracks, so the flag does not tell which is
                // playing.
                isPlayerPlayingAd = true;
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d("Player Video", "onLoadingChanged");
            }

            // ExoPlayer passes its own state ints (idle 1, buffering 2, ready 3, ended 4),
            // compared here as plain ints against PlaybackStateCompat constants. So 2 matches
            // STATE_PAUSED, 3 matches STATE_PLAYING and 4 matches STATE_FAST_FORWARDING.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                if (playbackState == PlaybackStateCompat.STATE_BUFFERING) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                    progressBar.setVisibility(View.GONE);
                    Log.d("Player Video", "STATE_PLAYING");
                } else if (playbackState == PlaybackStateCompat.STATE_PAUSED) {
                    progressBar.setVisibility(View.VISIBLE);
                    Log.d("Player Video", "STATE_PAUSED");
                } else if (playbackState == PlaybackStateCompat.STATE_FAST_FORWARDING) {
                    // Reached when ExoPlayer reports state 4, its ended state. Playback then
                    // continues with the next recommendation when pipModel exists, and otherwise
                    // the draggable view is hidden.
                    Log.d("Player Video", "STATE_FAST_FORWARDING");

                    if (pipModel != null) {
                        ((MainActivity) context).playNextRecommend();
                    } else {
                        ((MainActivity) context).hideDraggableView();
                    }
                } else if (playbackState == PlaybackStateCompat.STATE_REWINDING) {
                    Log.d("Player Video", "STATE_REWINDING");
                } else if (playbackState == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT) {
                    Log.d("Player Video", "STATE_SKIPPING_TO_NEXT");
                } else if (playbackState == PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS) {
                    Log.d("Player Video", "STATE_SKIPPING_TO_PREVIOUS");
                } else if (playbackState == PlaybackStateCompat.STATE_CONNECTING) {
                    Log.d("Player Video", "STATE_CONNECTING");
                } else if (playbackState == PlaybackStateCompat.STATE_NONE) {
                    Log.d("Player Video", "STATE_NONE");
                }

                Log.d("Player Video", "onPlayerStateChanged");

                // Runs after every state change so the previous and next buttons follow the
                // history size. Offline mode always uses the vod layout with offlineVideoCount,
                // while online mode passes 0 as the offline count.
                if (isOffline) {
                    updatePlayerControlsButtonVisibility("vod", previousNextChargeCodeArrayList.size(), offlineVideoCount);
                } else {
                    if (contentType != null) {
                        updatePlayerControlsButtonVisibility(contentType, previousNextChargeCodeArrayList.size(), 0);
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.d("Player Video", "onRepeatModeChanged");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.d("Player Video", "onShuffleModeEnabledChanged");
            }

            // With no connection, and for renderer, unexpected or other errors, the view is closed
            // and a toast is shown. Source errors on content are retried instead, and source
            // errors during an ad or offline close the view.
            @Override
            public void onPlayerError(ExoPlaybackException error) {

                if (!NetworkConnection.getInstance().isConnected(context)) {
                    Toast.makeText(context, "Please check your internet connections!", Toast.LENGTH_SHORT).show();
                    ((MainActivity) context).handleDraggableClose();
                } else if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                    Log.d("Exo Log", "onPlayerError : TYPE_RENDERER");
                    ((MainActivity) context).handleDraggableClose();
                    Toast.makeText(context, "Could not render please try again!", Toast.LENGTH_SHORT).show();
                } else if (error.type == ExoPlaybackException.TYPE_SOURCE) {

                    if (player.isPlayingAd() || isOffline) {
                        ((MainActivity) context).handleDraggableClose();
                        Toast.makeText(context, "Could not play ad please try again!", Toast.LENGTH_SHORT).show();
                    } else {

                        // The check happens before the increment, so counts 0 through 3 each
                        // retry. Four retries run before the fifth source error closes the view.
                        if (playerRetryCount <= 3) {
                            playerRetryCount += 1;
                            retry();
                        } else {
                            ((MainActivity) context).handleDraggableClose();
                            Toast.makeText(context, "Could not play please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    Log.d("Exo Log", "onPlayerError : TYPE_SOURCE");
                } else if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
                    Log.d("Exo Log", "onPlayerError : TYPE_UNEXPECTED");
                    ((MainActivity) context).handleDraggableClose();
                    Toast.makeText(context, "Unexpected, please try again!", Toast.LENGTH_SHORT).show();
                } else {
                    ((MainActivity) context).handleDraggableClose();
                    Toast.makeText(context, "Somthing went wrong please try again!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d("Player Video", "onPositionDiscontinuity");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.d("Player Video", "onPlaybackParametersChanged");
            }

            @Override
            public void onSeekProcessed() {
                // Shows the spinner after each seek; the next buffering or ready state decides
                // whether it stays.
                progressBar.setVisibility(View.VISIBLE);
                Log.d("Player Video", "onSeekProcessed");
            }
        });
    }

    /**
     * Binds a horizontal, fixed-size RecyclerView to the recommendations, using this object as the
     * selection callback. A null model leaves the strip as it was, and exceptions are only logged.
     */
    public void initializePlayerPip(MoviesContentModel moviesContentModel) {

        try {
            pipModel = moviesContentModel;

            if (pipModel != null) {
                PipAdapter pipAdapter = new PipAdapter(context, pipModel, this);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                mPlayerPipRecyclerView = playerFrameLayout.findViewById(R.id.pip_recycler_view);
                mPlayerPipRecyclerView.setLayoutManager(mLayoutManager);
                mPlayerPipRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mPlayerPipRecyclerView.setHasFixedSize(true);
                mPlayerPipRecyclerView.setAdapter(pipAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the content types that are supported.
    public int[] getSupportedTypes() {
        // Lists DASH, HLS and other content. buildMediaSource also accepts SmoothStreaming and
        // routes it, like DASH, to the HLS source.
        return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER};
    }

    /**
     * Picks the source from the type ExoPlayer infers from the URI. DASH and SS fall through to
     * the HLS factory after the switch, OTHER gets a progressive source, and any other value
     * throws IllegalStateException, which playVideo's catch absorbs.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                Log.d("Player Video", "TYPE_DASH");
                // DASH and SmoothStreaming are handed to the HLS source as well
            case C.TYPE_SS:
                Log.d("Player Video", "TYPE_SS");
                break;
            case C.TYPE_HLS:
                break;
            case C.TYPE_OTHER:
                Log.d("Player Video", "TYPE_OTHER");
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                Log.d("Player Video", "default");
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        Log.d("Player Video", "TYPE_HLS");
        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * Looks up every control view and attaches its handler. Recommendation and PIP views come from
     * the outer layout and the control bar from the PlayerView, so both must carry the listed ids.
     */
    private void initializePlayerHeaderIcons() {

        rel_recommend = playerFrameLayout.findViewById(R.id.rl_recommend);
        mRecommend_close = playerFrameLayout.findViewById(R.id.iv_recommend_close);
        mTvTiming = playerFrameLayout.findViewById(R.id.tv_timing);
        tv_recommend_title = playerFrameLayout.findViewById(R.id.recommend_title);
        mRecommendImg = playerFrameLayout.findViewById(R.id.iv_recommend);

        this.mPlayerPlayPause = this.playerView.findViewById(R.id.exo_play_pause);
        this.jwPlayerHeaderLayout = this.playerView.findViewById(R.id.playerHeaderLayout);
        this.mPlayerShareIcon = this.playerView.findViewById(R.id.playerShareIcon);
        this.mPlayerDataSavingIcon = this.playerView.findViewById(R.id.playerDataSavingIcon);
        // The data-saving toggle starts unchecked with its off graphic on every new player.
        this.mPlayerDataSavingIcon.setBackgroundResource(R.drawable.exo_controls_switch_off);
        this.mPlayerDataSavingIcon.setChecked(false);

        this.mPlayerPlayListIcon = this.playerView.findViewById(R.id.playerPlayListIcon);
        this.mPlayerPipIcon = this.playerView.findViewById(R.id.playerPipIcon);

        this.mPlayerMinimizeVideo = this.playerView.findViewById(R.id.playerMinimizeVideo);
        this.mPlayerFullScreen = this.playerView.findViewById(R.id.fullscreen);
        quality_setting = this.playerView.findViewById(R.id.iv_playback_quality);

        this.mPlayerNext = this.playerView.findViewById(R.id.exo_next_new);
        this.mPlayerNextDisable = this.playerView.findViewById(R.id.exo_next_disable_new);
        this.mPlayerPrevious = this.playerView.findViewById(R.id.exo_prev_new);
        this.mPlayerPreviousDisable = this.playerView.findViewById(R.id.exo_prev_disable_new);
        this.mPlayerRewind = this.playerView.findViewById(R.id.exo_rew_new);
        this.mPlayerForward = this.playerView.findViewById(R.id.exo_ffwd_new);
        textViewForwardBackward = this.playerView.findViewById(R.id.textViewForwardBackward);
        // Kept invisible until a rewind or forward click shows the accumulated jump.
        textViewForwardBackward.setVisibility(View.INVISIBLE);

        mPlayerPipRecyclerView = this.playerFrameLayout.findViewById(R.id.pip_recycler_view);
        mPlayerPipFrameLayout = this.playerFrameLayout.findViewById(R.id.jw_player_pip_frame_layout);

        liveChannelPlayerProgress = this.playerView.findViewById(R.id.live_channel);
        vodChannelPlayerProgress = this.playerView.findViewById(R.id.vod_channel);

        // Toggles playback based on playWhenReady and sets the icon to match. Resuming live TV
        // asks MainActivity to fetch the stream again by charge code instead of unpausing the old
        // stream.
        this.mPlayerPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (player.getPlayWhenReady()) {
                    mPlayerPlayPause.setImageResource(R.drawable.exo_controls_play);
                    pause();
                } else {
                    mPlayerPlayPause.setImageResource(R.drawable.exo_controls_pause);

                    if (isOffline) {
                        play();
                    } else {
                        if (assetResponseModel.assetData.type.equalsIgnoreCase("livetv")) {
                            progressBar.setVisibility(View.VISIBLE);
                            ((MainActivity) context).getVideoUrlFromChargeWithDraggabelOpen(chargeCode);
                        } else {
                            play();
                        }
                    }
                }
            }
        });

        // Hides the recommendation banner on the first touch-down and cancels its timers if a
        // player exists. Returning true consumes every event, so the touch does not reach views
        // behind it.
        mRecommend_close.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rel_recommend.setVisibility(View.GONE);
                        if (player != null) {
                            closeNextRecommend();
                        }
                        break;
                }
                return true;
            }
        });

        // A touch-down on the banner starts the next recommendation through MainActivity, but only
        // while a player exists.
        rel_recommend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (player != null) {
                            ((MainActivity) context).playNextRecommend();
                        }
                        break;
                }
                return true;
            }

        });

        // Any touch on the video hides an open PIP strip and banner. Returning false leaves the
        // event for PlayerView, so its controller still toggles.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPlayerPipFrameLayout != null && mPlayerPipFrameLayout.getVisibility() == View.VISIBLE) {
                    mPlayerPipFrameLayout.setVisibility(View.GONE);
                    rel_recommend.setVisibility(View.GONE);
                }

                Log.d("setOnClickListener", "playerView");
                return false;
            }
        });

        mPlayerMinimizeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("setOnClickListener", "mPlayerMinimizeVideo");
                ((MainActivity) context).minimizeDraggableView();
            }
        });

        mPlayerFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("setOnClickListener", "mPlayerFullScreen");
                ((MainActivity) context).doToggleFullscreen();
            }
        });

        // Opens the quality dialog only when online and after the selector has mapped tracks.
        // Before the first tracks are mapped the click does nothing.
        quality_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkConnection.getInstance().isConnected(context)) {
                    if (trackSelector.getCurrentMappedTrackInfo() == null) {
                        return;
                    }
                    getTracks();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }

                Log.d("setOnClickListener", "quality_setting");
            }

        });

        mPlayerShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs the player to be in its ready state; in any other state the
                // no-connection text is shown.
                if (player != null && player.getPlaybackState() == Player.STATE_READY) {
                    ((MainActivity) context).shareVideo();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
                Log.d("setOnClickListener", "mPlayerShareIcon");
            }
        });

        // Switches between a single fixed track and Auto on renderer 0, track group 0. Nothing
        // happens offline or before tracks are mapped.
        mPlayerDataSavingIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (NetworkConnection.getInstance().isConnected(context)) {
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

                    if (mappedTrackInfo == null) {
                        return;
                    }

                    Log.d("setOnClickListener", "mPlayerDataSavingIcon");

                    // Only the first group of renderer 0 is read, and its length is the number of
                    // quality choices offered.
                    trackGroups = mappedTrackInfo.getTrackGroups(0);
                    TrackGroup group = trackGroups.get(0);

                    try {
                        int length = group.length;

                        // A ToggleButton changes its checked state before the click listener runs,
                        // so true here means the user just turned data saving on.
                        if (mPlayerDataSavingIcon.isChecked()) {
                            isDataSavingModeOn = false;
                            mPlayerDataSavingIcon.setChecked(true);
                            mPlayerDataSavingIcon.setBackgroundResource(R.drawable.exo_controls_switch_on);

                            // On a 2G network, turning data saving on picks dialog position 1,
                            // which is track 0. Otherwise it picks position length, the last
                            // track; with 4 tracks that is position 4 and track 3.
                            if (AppUtils.getNetworkMode(context).equalsIgnoreCase("2G")) {
                                onQualityChangeClick(1);
                            } else {
                                onQualityChangeClick(length);
                            }
                        } else {
                            // Turning data saving off clears the stored position to 0, so
                            // onQualityChangeClick(0) sees no change of position but still clears
                            // the override. With two or fewer tracks no call is made, and any
                            // earlier override stays.
                            selecteQulityIndex = 0;
                            isDataSavingModeOn = true;
                            mPlayerDataSavingIcon.setChecked(false);
                            mPlayerDataSavingIcon.setBackgroundResource(R.drawable.exo_controls_switch_off);
                            if (length > 2) {
                                onQualityChangeClick(0);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }

        });

        mPlayerPlayListIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkConnection.getInstance().isConnected(context)) {
                    ((MainActivity) context).addToPlayList();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
                Log.d("setOnClickListener", "mPlayerPlayListIcon");
            }
        });

        // Shows or hides the PIP strip, but only when a recommendation list is loaded; otherwise a
        // toast says it is unavailable.
        mPlayerPipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("setOnClickListener", "mPlayerPipIcon");
                if (pipModel != null) {
                    if (mPlayerPipFrameLayout.getVisibility() == View.VISIBLE) {
                        mPlayerPipFrameLayout.setVisibility(View.GONE);
                    } else {
                        mPlayerPipFrameLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    AppUtils.showToast(context, "Pip not available now.");
                }


            }
        });

        // Offline, the next recommendation is requested without a connectivity check; online, a
        // connection is required. Any exception is dropped silently.
        mPlayerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Log.d("setOnClickListener", "mPlayerNext");
                    if (isOffline) {
                        ((MainActivity) context).playNextRecommend();
                    } else {
                        if (NetworkConnection.getInstance().isConnected(context)) {
                            ((MainActivity) context).playNextRecommend();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {}
            }
        });
        // Drops the current code from the end of the history and plays the new last entry. For
        // example, [A, B, C] becomes [A, B] and B is requested. B stays last when it is re-added,
        // because re-adding only moves an existing code to the end.
        mPlayerPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (isOffline) {
                        if (previousNextChargeCodeArrayList.size() > 1) {
                            // The size > 1 check keeps at least one entry, so get(size - 1) cannot
                            // go out of range.
                            previousNextChargeCodeArrayList.remove(previousNextChargeCodeArrayList.size() - 1);
                            charge_code = previousNextChargeCodeArrayList.get(previousNextChargeCodeArrayList.size() - 1);
                            ((MainActivity) context).getVideoUrlFromChargeCodeForPIP(charge_code);
                        }
                    } else {
                        if (NetworkConnection.getInstance().isConnected(context)) {
                            if (previousNextChargeCodeArrayList.size() > 1) {
                                if (previousNextChargeCodeArrayList.size() > 1) {
                                    previousNextChargeCodeArrayList.remove(previousNextChargeCodeArrayList.size() - 1);
                                }

                                // The code is also copied into MainActivity, because
                                // getVideoUrlFromServer takes no argument.
                                charge_code = previousNextChargeCodeArrayList.get(previousNextChargeCodeArrayList.size() - 1);
                                ((MainActivity) context).charge_code = charge_code;

                                // In full screen the asset is fetched by charge code; otherwise
                                // MainActivity reloads from the server using the charge_code it
                                // was just given.
                                if (isFullscreen) {
                                    ((MainActivity) context).getVideoUrlFromChargeCodeForPIP(charge_code);
                                } else {
                                    ((MainActivity) context).getVideoUrlFromServer();
                                }

                            } else {
                                // Reached when the history holds one entry or none, meaning there
                                // is nothing earlier to play.
                                Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    Log.d("setOnClickListener", "mPlayerPrevious");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Each online click moves back 10 s and shows the running total. The counter is cleared 2
        // s after the last click.
        mPlayerRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (NetworkConnection.getInstance().isConnected(context)) {
                        clickCountRewind++;

                        // Beyond the first 10 s, seek back exactly 10,000 ms. Three clicks within
                        // 2 s show "30 secs <<". At or below 10 s, seek to 0 and reset the count
                        // without showing the label.
                        if (player.getContentPosition() > 10 * 1000) {
                            handler.removeCallbacks(mRunnableClickCountZero);
                            textViewForwardBackward.setText(clickCountRewind * 10 + " secs <<");
                            textViewForwardBackward.setVisibility(View.VISIBLE);
                            // Removing the pending reset first and posting it again lets rapid
                            // clicks keep adding up until 2 s pass with no click.
                            handler.postDelayed(mRunnableClickCountZero, 2000);
                            player.seekTo(player.getContentPosition() - 10000);
                        } else {
                            player.seekTo(0);
                            clickCountRewind = 0;
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Moves forward 10 s per click while at least 10 s of known duration remain, and shows the
        // running total like rewind.
        mPlayerForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (NetworkConnection.getInstance().isConnected(context)) {
                        clickCountForward++;

                        // If the duration is unknown, ExoPlayer reports a negative value, so the
                        // test fails and no seek happens. Near the end, the count is reset without
                        // seeking.
                        if (player.getDuration() > player.getContentPosition() + 10 * 1000) {
                            handler.removeCallbacks(mRunnableClickCountZero);
                            textViewForwardBackward.setText(clickCountForward * 10 + " secs >>");
                            textViewForwardBackward.setVisibility(View.VISIBLE);
                            handler.postDelayed(mRunnableClickCountZero, 2000);
                            player.seekTo(player.getContentPosition() + 10000);
                        } else {
                            clickCountForward = 0;
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Click totals for the jump label; only mRunnableClickCountZero resets them, apart from the
     * boundary cases in the click handlers.
     */
    private int clickCountRewind = 0;
    private int clickCountForward = 0;

    /**
     * Runs 2 s after the last rewind or forward click to zero both counts and hide the label.
     */
    private Runnable mRunnableClickCountZero = new Runnable() {
        @Override
        public void run() {
            clickCountRewind = 0;
            clickCountForward = 0;
            textViewForwardBackward.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Offline playback never counts as full screen. The controls are refreshed at once, so the PIP
     * icon and minimize button swap to match.
     */
    public void setIsFullScreen(boolean isFullScreen) {

        if (isOffline) {
            this.isFullscreen = false;
        } else {
            this.isFullscreen = isFullScreen;
        }

        updatePlayerControlsButtonVisibility(contentType, previousNextChargeCodeArrayList.size(), offlineVideoCount);
    }

    /**
     * Returns 0 when no view is bound, which is also the case after handlePlayreClose.
     */
    public int getPlayerWidth() {

        if (playerView != null) {
            return playerView.getWidth();
        } else {
            return 0;
        }
    }

    public int getPlayerHeight() {

        if (playerView != null) {
            return playerView.getHeight();
        } else {
            return 0;
        }
    }

    /**
     * Reports only whether a player object exists, not whether it is playing.
     */
    public boolean getPlayer() {

        boolean iSVideoPlayerRunning = false;

        if (player != null) {
            iSVideoPlayerRunning = true;
        }

        return iSVideoPlayerRunning;
    }

    /**
     * Returns 0 when no player exists. ExoPlayer states start at 1, so 0 cannot be confused with a
     * real state.
     */
    public int getPlayerState() {
        int playerState = 0;

        if (player != null) {
            playerState = player.getPlaybackState();
        }

        return playerState;
    }

    /**
     * Offline playback always reports 0, as does a missing player.
     */
    public long getCurrentPlayerTime() {
        long currentTime = 0;

        if (player != null && !isOffline) {
            currentTime = player.getContentPosition();
        }

        return currentTime;
    }

    /**
     * Passes through ExoPlayer's duration, which is negative while unknown; requestAds treats
     * values of 0 or less as not ready.
     */
    public long getTotalDuration() {
        long totalDuration = 0;

        if (player != null) {
            totalDuration = player.getDuration();
        }

        return totalDuration;
    }

    /**
     * Never returns null; an unset type comes back as an empty string.
     */
    public String getContentType() {
        String contentType = "";

        if (this.contentType != null) {
            contentType = this.contentType;
        }

        return contentType;
    }

    /**
     * Asks the player directly and ignores the isPlayerPlayingAd field.
     */
    public boolean isPlayingAd() {
        boolean isPlayerPlayingAd = false;

        if (player != null) {
            isPlayerPlayingAd = player.isPlayingAd();
        }

        return isPlayerPlayingAd;
    }

    /**
     * True in the ready or buffering state; idle, ended or no player give false.
     */
    public boolean isPlayerPlayingContent() {
        boolean isPlayerPlayingContent = false;

        if (player != null) {
            isPlayerPlayingContent = player.getPlaybackState() == Player.STATE_READY | player.getPlaybackState() == Player.STATE_BUFFERING;
        }

        return isPlayerPlayingContent;
    }

    /**
     * Returns the stream URL of the current asset, or an empty string when none is loaded.
     */
    public String getPlayUrl() {
        String playUrl = "";

        if (assetResponseModel != null && assetResponseModel.result != null) {
            playUrl = assetResponseModel.result;
        }
        return playUrl;
    }

    /**
     * Keeps each code once and moves it to the end. Adding B to [A, B, C] gives [A, C, B]; adding
     * D gives [A, B, C, D]. A null code is stored like any other value.
     */
    public void addChargeCodeIntoNextPreviousArray(String chargeCode) {

        if (previousNextChargeCodeArrayList.contains(chargeCode)) {
            previousNextChargeCodeArrayList.remove(chargeCode);
            previousNextChargeCodeArrayList.add(chargeCode);
        } else {
            previousNextChargeCodeArrayList.add(chargeCode);
        }

        for (String code : previousNextChargeCodeArrayList) {
            Log.d("NextPrevious after", code);
        }

    }

    /**
     * Empties the history, so the previous button has nothing to return to until codes are added
     * again.
     */
    public void removeAllElementsFromPreviousNextChargeCodeArrayList() {
        previousNextChargeCodeArrayList.clear();
    }

    /**
     * Enables or disables the previous and next buttons from the history size. It also picks the
     * live or vod progress bar, the full-screen icons and the play or pause icon. It does nothing
     * until the header views are bound, and the online branch needs a non-null contentType.
     */
    public void updatePlayerControlsButtonVisibility(String contentType, int lengthOfPreviousNextArray, int offlineVideoCount) {

        // Offline, the header is hidden and the buttons follow the history size against the
        // offline count. For example, 5 videos and 3 entries enable both buttons, and 5 entries
        // disable next only.
        if (isOffline) {
            showMessage("Player offline lengthOfPreviousNextArray : " + lengthOfPreviousNextArray + " : offlineVideoCount : " + offlineVideoCount);

            if (jwPlayerHeaderLayout == null) {
                return;
            }

            jwPlayerHeaderLayout.setVisibility(View.GONE);

            // A single offline video disables both directions, whatever the history holds.
            if (offlineVideoCount == 1) {
                mPlayerPrevious.setVisibility(View.INVISIBLE);
                mPlayerPreviousDisable.setVisibility(View.VISIBLE);

                mPlayerNext.setVisibility(View.INVISIBLE);
                mPlayerNextDisable.setVisibility(View.VISIBLE);
            } else if (lengthOfPreviousNextArray == 1) {
                mPlayerPreviousDisable.setVisibility(View.VISIBLE);
                mPlayerPrevious.setVisibility(View.INVISIBLE);

                mPlayerNextDisable.setVisibility(View.INVISIBLE);
                mPlayerNext.setVisibility(View.VISIBLE);
            } else if (lengthOfPreviousNextArray < offlineVideoCount) {
                mPlayerPreviousDisable.setVisibility(View.INVISIBLE);
                mPlayerPrevious.setVisibility(View.VISIBLE);

                mPlayerNextDisable.setVisibility(View.INVISIBLE);
                mPlayerNext.setVisibility(View.VISIBLE);
            } else if (lengthOfPreviousNextArray == offlineVideoCount) {
                mPlayerPreviousDisable.setVisibility(View.INVISIBLE);
                mPlayerPrevious.setVisibility(View.VISIBLE);

                mPlayerNextDisable.setVisibility(View.VISIBLE);
                mPlayerNext.setVisibility(View.INVISIBLE);
            }
        } else {

            if (jwPlayerHeaderLayout == null) {
                return;
            }

            jwPlayerHeaderLayout.setVisibility(View.VISIBLE);

            if (mPlayerNext == null) {
                return;
            }

            mPlayerNext.setVisibility(View.VISIBLE);

            // Live TV hides seeking and enables previous only when the history holds more than one
            // channel.
            if (contentType.equalsIgnoreCase("livetv")) {
                mPlayerRewind.setVisibility(View.INVISIBLE);
                mPlayerForward.setVisibility(View.INVISIBLE);

                if (lengthOfPreviousNextArray == 1) {
                    mPlayerPrevious.setVisibility(View.INVISIBLE);
                    mPlayerPreviousDisable.setVisibility(View.VISIBLE);

                    mPlayerNextDisable.setVisibility(View.INVISIBLE);
                    mPlayerNext.setVisibility(View.VISIBLE);
                } else {

                    mPlayerNextDisable.setVisibility(View.INVISIBLE);
                    mPlayerNext.setVisibility(View.VISIBLE);

                    mPlayerPrevious.setVisibility(View.VISIBLE);
                    mPlayerPreviousDisable.setVisibility(View.INVISIBLE);
                }


            } else // To handle (vod, movie, episode)
            {
                mPlayerRewind.setVisibility(View.VISIBLE);
                mPlayerForward.setVisibility(View.VISIBLE);

                // For vod, movie and episode content, an empty or single-entry history disables
                // previous; next is always enabled.
                if (lengthOfPreviousNextArray == 1 || lengthOfPreviousNextArray == 0) {
                    mPlayerPrevious.setVisibility(View.INVISIBLE);
                    mPlayerPreviousDisable.setVisibility(View.VISIBLE);

                    mPlayerNext.setVisibility(View.VISIBLE);
                    mPlayerNextDisable.setVisibility(View.INVISIBLE);
                } else {
                    mPlayerPrevious.setVisibility(View.VISIBLE);
                    mPlayerPreviousDisable.setVisibility(View.INVISIBLE);

                    mPlayerNext.setVisibility(View.VISIBLE);
                    mPlayerNextDisable.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Uses the field rather than the parameter, so the progress-bar choice follows the loaded
        // asset even when a caller passes another type.
        if (this.contentType != null) {
            if (this.contentType.equalsIgnoreCase("livetv")) {
                liveChannelPlayerProgress.setVisibility(View.VISIBLE);
                vodChannelPlayerProgress.setVisibility(View.GONE);
            } else {
                liveChannelPlayerProgress.setVisibility(View.GONE);
                vodChannelPlayerProgress.setVisibility(View.VISIBLE);
            }
        }

        // Full screen shows the PIP icon and the zoom-out image; the normal layout shows minimize
        // and the zoom-in image.
        if (mPlayerPipIcon != null && mPlayerFullScreen != null) {
            if (isFullscreen) {
                mPlayerPipIcon.setVisibility(View.VISIBLE);
                mPlayerMinimizeVideo.setVisibility(View.GONE);
                mPlayerFullScreen.setImageResource(R.drawable.exo_controls_zoom_out);
            } else {
                mPlayerPipIcon.setVisibility(View.GONE);
                mPlayerMinimizeVideo.setVisibility(View.VISIBLE);
                mPlayerFullScreen.setImageResource(R.drawable.exo_controls_zoom_in);
            }
        }

        // Keeps the play/pause icon in step with playWhenReady after any external play or pause.
        if (player != null) {
            if (player.getPlayWhenReady()) {
                mPlayerPlayPause.setImageResource(R.drawable.exo_controls_pause);
            } else {
                mPlayerPlayPause.setImageResource(R.drawable.exo_controls_play);
            }
        }
    }

    /**
     * Lets PlayerView show its controller again; it does nothing when no view is bound.
     */
    public void setPlayerControlVisible() {
        if (playerView != null) {
            playerView.setUseController(true);
        }
    }

    /**
     * Stops PlayerView from showing its controller at all; it does nothing when no view is bound.
     */
    public void setPlayerControlHide() {
        if (playerView != null) {
            playerView.setUseController(false);
        }
    }

    /**
     * Builds the dialog labels from renderer 0 and opens the dialog when tracks exist. Exceptions
     * are only logged, and nothing is shown before tracks are mapped.
     */
    public void getTracks() {

        try {
            items = null;
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

            if (mappedTrackInfo == null) {
                return;
            }

            trackGroups = mappedTrackInfo.getTrackGroups(0);

            if (trackGroups.length == 0) {
                return;
            }

            // items is recreated for each group, so only the last group's labels survive. A group
            // of 3 formats gives 4 labels: "Auto" plus one per format.
            for (int i = 0; i < trackGroups.length; i++) {
                group = trackGroups.get(i);
                items = new CharSequence[group.length + 1];
                items[0] = "Auto";
                for (int j = 0; j < group.length; j++) {
                    items[j + 1] = TrackUtil.buildTrackName(group.getFormat(j));
                }
            }

            // Opens the dialog whenever labels were built, since "Auto" alone makes the length at
            // least 1.
            if (items.length > 0) {
                showAvailableQualities();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Player Exception", "getTracks()");
        }
    }


    /**
     * Single-choice dialog preselecting the stored position. Tapping a row only records it; OK
     * applies it and Cancel keeps the record without applying it.
     */
    public void showAvailableQualities() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Theme_AppCompat_DayNight_Dialog);
        builder.setTitle("Select Quality");
        // Stores the position at once, so a later Cancel still leaves it as the preselected row
        // next time.
        builder.setSingleChoiceItems(items, selecteQulityIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                selecteQulityIndex = item;
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onQualityChangeClick(selecteQulityIndex);
            }
        });

        builder.setNegativeButton("Cancel", null);

        builder.create().show();
    }

    /**
     * Applies a dialog position to renderer 0 and updates the data-saving icon. Position 0 ("Auto")
     * goes back to adaptive selection, and position n > 0 fixes track n-1.
     */
    public void onQualityChangeClick(int trackIndex) {

        try {
            if (player != null) {
                int trackTotalSize = 0;

                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

                if (mappedTrackInfo == null) {
                    return;
                } else {
                    // Counts the tracks in group 0 of renderer 0; dialog position trackTotalSize
                    // is the last track.
                    trackTotalSize = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0).get(0).length;
                }

                // Both branches set the data-saving icon the same way; only this one stores the
                // new position.
                if (trackIndex != selecteQulityIndex) {
                    selecteQulityIndex = trackIndex;

                    if (AppUtils.getNetworkMode(context).equalsIgnoreCase("2G")) {
                        if (trackIndex == 1) {
                            mPlayerDataSavingIcon.setBackgroundResource(R.drawable.exo_controls_switch_on);
                        } else {
                            mPlayerDataSavingIcon.setBackgroundResource(R.drawable.exo_controls_switch_off);
                        }
                    } else {
                        // The icon turns on only when the last track is picked. With 4 tracks,
                        // position 4 turns it on and positions 0 to 3 turn it off.
                        if (trackIndex == trackTotalSize) {
                            mPlayerDataSavingIcon.setBackgroundResource(R.drawable.exo_controls_switch_on);
                        } else {
                            mPlayerDataSavingIcon.setBackgroundResource(R.drawable.exo_controls_switch_off);
                        }
                    }
                } else {
                    if (AppUtils.getNetworkMode(context).equalsIgnoreCase("2G")) {
                        if (trackIndex == 1) {
                            mPlayerDataSavingIcon.setBackgroundResource(R.drawable.exo_controls_switch_on);
                        } else {
                            mPlayerDataSavingIcon.setBackgroundResource(R.drawable.exo_controls_switch_off);
                        }
                    } else {
                        if (trackIndex == trackTotalSize) {
                            mPlayerDataSavingIcon.setBackgroundResource(R.drawable.exo_controls_switch_on);
                        } else {
                            mPlayerDataSavingIcon.setBackgroundResource(R.drawable.exo_controls_switch_off);
                        }
                    }
                }

                // Position 0 clears the override. Position n fixes track n-1 of group 0; for
                // example, 3 fixes track 2.
                if (mappedTrackInfo != null) {
                    if (trackIndex == 0) {
                        override = null;
                    } else {
                        override = new DefaultTrackSelector.SelectionOverride(0, trackIndex - 1);
                    }
                }

                // Without an override, renderer 0 goes back to adaptive selection.
                if (selecteQulityIndex <= trackTotalSize) {
                    // Overrides are set for renderer 0 only, and the selector applies them to the
                    // next selection.
                    trackGroups = mappedTrackInfo.getTrackGroups(0);
                    trackSelector.setParameters(override == null ? trackSelector.buildUponParameters().clearSelectionOverrides(0)
                            : trackSelector.buildUponParameters().setSelectionOverride(0, trackGroups, override));
                }

            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Combines a local-capable factory with an HTTP factory sharing one bandwidth meter, or none
     * when it is disabled.
     */
    public DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        DefaultBandwidthMeter bandwidthMeter = useBandwidthMeter ? new DefaultBandwidthMeter() : null;
        return new DefaultDataSourceFactory(context, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Uses the user agent made in the constructor.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    /**
     * Sends one play event per asset type, labelled by category. livetv uses the channel name and
     * content type; vod, movie and episode use the name and availability. Other types send
     * nothing, and a null type throws into playVideo's catch.
     */
    private void trackFirebasePlayEvent(AssetModel assetModel) {
        if (assetModel != null) {
            if (assetModel.type.equalsIgnoreCase("livetv")) {
                MyFirebaseAnalyticsTracker.getInstance(context).trackEventForPlay(assetModel.channel_name, assetModel.title, assetModel.code, assetModel.type, assetModel.contentType, "onLine");
            } else if (assetModel.type.equalsIgnoreCase("vod")) {
                MyFirebaseAnalyticsTracker.getInstance(context).trackEventForPlay("Video", assetModel.name, assetModel.code, assetModel.type, assetModel.content_availability, "onLine");
            } else if (assetModel.type.equalsIgnoreCase("movie")) {
                MyFirebaseAnalyticsTracker.getInstance(context).trackEventForPlay("Movie", assetModel.name, assetModel.code, assetModel.type, assetModel.content_availability, "onLine");
            } else if (assetModel.type.equalsIgnoreCase("episode")) {
                MyFirebaseAnalyticsTracker.getInstance(context).trackEventForPlay("TvShow", assetModel.name, assetModel.code, assetModel.type, assetModel.content_availability, "onLine");
            }
        }
    }

    /**
     * Requests the chosen recommendation by charge code, then toggles the strip, which hides it
     * when it was open.
     */
    @Override
    public void onPipSelected(int position) {
        charge_code = pipModel.result.get(position).code;
        ((MainActivity) this.context).getVideoUrlFromChargeCodeForPIP(pipModel.result.get(position).code);

        if (mPlayerPipFrameLayout != null) {
            if (mPlayerPipFrameLayout.getVisibility() == View.VISIBLE) {
                mPlayerPipFrameLayout.setVisibility(View.GONE);
            } else {
                mPlayerPipFrameLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Empty, so audio focus changes leave playback as it is.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Same history step as the previous button. Offline it only updates charge_code; online it
     * reloads from the server, or shows a toast when there is nothing earlier.
     */
    private void playPreviousAssetsForPIP() {
        if (isOffline) {
            if (previousNextChargeCodeArrayList.size() > 1) {
                previousNextChargeCodeArrayList.remove(previousNextChargeCodeArrayList.size() - 1);
                charge_code = previousNextChargeCodeArrayList.get(previousNextChargeCodeArrayList.size() - 1);
            }
        } else {
            if (NetworkConnection.getInstance().isConnected(context)) {
                if (previousNextChargeCodeArrayList.size() > 1) {
                    if (previousNextChargeCodeArrayList.size() > 1) {
                        previousNextChargeCodeArrayList.remove(previousNextChargeCodeArrayList.size() - 1);
                    }

                    charge_code = previousNextChargeCodeArrayList.get(previousNextChargeCodeArrayList.size() - 1);
                    ((MainActivity) context).getVideoUrlFromServer();
                } else {
                    Toast.makeText(context, "No items to play", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getResources().getText(R.string.nonetworkconnection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Empty body; calling it has no effect.
     */
    public void removeNotificationTask() {


    }


    /**
     * True only in the ready state, so buffering, idle, ended or a missing player give false.
     */
    public Boolean checkVideoPlayerIsRunning() {

        Boolean status = false;

        if (player != null && player.getPlaybackState() == Player.STATE_READY) {
            Log.d("Player Video", "checkVideoPlayerIsRunning : 3");
            status = true;
        }

        return status;
    }

    /**
     * Hides the banner and PIP strip and stops their timers, but only while a player exists.
     */
    public void closeNextRecommend() {
        if (player != null) {
            rel_recommend.setVisibility(View.GONE);
            mPlayerPipFrameLayout.setVisibility(View.GONE);

            if (singleTask != null) {
                singleTask.cancel();
            }

            if (twoMinuteTask != null) {
                twoMinuteTask.cancel();
            }
        }
    }

    /**
     * Closes the player, then drops the recommendation and header view references; the next
     * initPlayer looks them up again.
     */
    private void releasePlayerControl() {
        handlePlayreClose();

        mPlayerPipRecyclerView = null;
        mPlayerPipFrameLayout = null;
        rel_recommend = null;
        mRecommend_close = null;
        mPlayerShareIcon = null;
        mPlayerPlayListIcon = null;
        mPlayerPipIcon = null;
        mPlayerMinimizeVideo = null;
        mPlayerFullScreen = null;
        quality_setting = null;

        mTvTiming = null;
        tv_recommend_title = null;
        mRecommendImg = null;
    }

    /**
     * Compares two string literals, so the answer is fixed in the code and does not depend on
     * runtime state.
     */
    public boolean useExtensionRenderers() {
        return "".equals("withExtensions");
    }

    /**
     * Builds a new loader for each ad tag and registers this object for errors. The loaded
     * listener wires the manager and starts it on the LOADED event, after which requestAds sends
     * the request.
     */
    private void createAdsLoader(String adTagUrl, FrameLayout adUiViewGroup) {
        showMessage("Player createAdsLoader " + adTagUrl);

        imaSdkFactory = ImaSdkFactory.getInstance();
        imaAdsLoader = imaSdkFactory.createAdsLoader(context);
        imaAdsLoader.addAdErrorListener(this);

        imaAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent)
            {
                imaAdsManager = adsManagerLoadedEvent.getAdsManager();
                imaAdsManager.addAdErrorListener(PlayerClassWithIMASdk.this);
                imaAdsManager.addAdEventListener(PlayerClassWithIMASdk.this);
                // init makes the manager load the ads; the manager is started only when onAdEvent
                // receives LOADED.
                imaAdsManager.init();

                showMessage("Player onAdsManagerLoaded");
            }
        });

        requestAds(adTagUrl, adUiViewGroup);
    }

    /**
     * Renders ads into the given layout, which is the PlayerView. Content progress is reported so
     * the SDK can time ad breaks.
     */
    private void requestAds(String adTagUrl, FrameLayout adUiViewGroup) {
        showMessage("IMA Ads requestAds "+adTagUrl);
        imaAdDisplayContainer = imaSdkFactory.createAdDisplayContainer();
        imaAdDisplayContainer.setAdContainer(adUiViewGroup);

        AdsRequest request = imaSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(imaAdDisplayContainer);

        request.setContentProgressProvider(new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // Reports not-ready while an ad is on screen, after close, or while the duration
                // is unknown or zero; otherwise it reports the position and duration in
                // milliseconds.
                if (imaIsAdDisplayed || player == null || getTotalDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }

                return new VideoProgressUpdate(player.getCurrentPosition(), player.getDuration());
            }
        });

        imaAdsLoader.requestAds(request);
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {

        // Pauses content when an ad break starts and starts content once ads complete, end or are
        // skipped. Each ending event prepares content again and seeks to the resume position, so
        // several such events for one break restart content each time.
        switch (adEvent.getType()) {
            case LOADED:
                // Starting here, not in onAdsManagerLoaded, makes playback wait until the ads have
                // actually loaded.
                imaAdsManager.start();
                showMessage("Player IMA Ads onAdEvent LOADED");
                break;
            case STARTED:
                showMessage("Player IMA Ads onAdEvent STARTED");
                break;
            case ALL_ADS_COMPLETED:
                showMessage("Player IMA Ads onAdEvent ALL_ADS_COMPLETED");
                break;

            // The flag makes the progress provider report not-ready while the ad plays.
            case CONTENT_PAUSE_REQUESTED:
                imaIsAdDisplayed = true;
                showMessage("Player IMA Ads onAdEvent CONTENT_PAUSE_REQUESTED");
                pause();
                break;

            case CONTENT_RESUME_REQUESTED:
                imaIsAdDisplayed = false;
                showMessage("Player IMA Ads onAdEvent CONTENT_RESUME_REQUESTED");
                break;

            // Destroys the manager after the ad, and playback then falls back to content. Later
            // events for the same manager no longer reach it.
            case COMPLETED:
                showMessage("Player IMA Ads onAdEvent COMPLETED");
                if (imaAdsManager != null) {
                    imaAdsManager.destroy();
                    imaAdsManager = null;
                }

                // Shows the video surface again for content.
                playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);

                player.prepare(contentMediaSource);

                if (resumeProgressTime > 0) {
                    player.seekTo(resumeProgressTime);
                }

                play();
                progressBar.setVisibility(View.VISIBLE);
                break;

            // Hides the spinner once the ad is visibly advancing.
            case AD_PROGRESS:
                showMessage("Player IMA Ads onAdEvent AD_PROGRESS");
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                break;

            // Same content start as COMPLETED, but the ads manager is kept.
            case AD_BREAK_ENDED:
                showMessage("Player IMA Ads onAdEvent AD_BREAK_ENDED");

                progressBar.setVisibility(View.VISIBLE);
                playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);

                player.prepare(contentMediaSource);

                if (resumeProgressTime > 0) {
                    player.seekTo(resumeProgressTime);
                }

                play();
                break;

            // As in the other two branches, the seek follows prepare, which resets the position.
            case SKIPPED:
                showMessage("Player IMA Ads onAdEvent SKIPPED");
                progressBar.setVisibility(View.VISIBLE);
                playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);

                player.prepare(contentMediaSource);

                if (resumeProgressTime > 0) {
                    player.seekTo(resumeProgressTime);
                }

                play();
                break;

            default:
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {

        showMessage("Ad Error: " + adErrorEvent.getError().getMessage());
        // Any ad error falls back to content, so a bad tag or failed ad never blocks playback.
        playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // Content starts at resumeProgressTime, as it does after the ad.
        player.prepare(contentMediaSource);

        if (resumeProgressTime > 0) {
            player.seekTo(resumeProgressTime);
        }

        play();
    }

    /**
     * Resets everything a new playVideo rebuilds: the player, sources, view binding, flags,
     * counters, quality position and ad objects. Exceptions are logged and the rest of the reset
     * after the failing step is skipped.
     */
    public void handlePlayreClose() {

        try {
            isPlayerPlayingAd = false;
            imaIsAdDisplayed = false;

            if (player != null) {
                Log.d("Player time", "" + player.getCurrentPosition());
                Log.d("Player time int", "" + (int) player.getCurrentPosition());
                Log.d("Player total time", "" + (int) player.getDuration());

                resumeProgressTime = player.getCurrentPosition();
                // Stops and releases the player before clearing the surface and dropping the
                // reference, so no decoder keeps rendering into the view.
                player.stop();
                player.release();
                player.clearVideoSurface();
                player = null;
            }

            if (timerTaskForPlayerAds != null) {
                timerTaskForPlayerAds.cancel();
                timerTaskForPlayerAds = null;
                Log.d("Player Ads Log", "Timer : cancel : handlePlayreClose " + isPlayerPlayingAd);
            }

            if (contentMediaSource != null) {
                contentMediaSource = null;
            }

            if (assetResponseModel != null) {
                assetResponseModel = null;
            }

            if (offlineLocalUrl != null) {
                offlineLocalUrl = null;
            }

            // Hides the surface and drops the view; initPlayer looks it up again from the next
            // layout.
            if (playerView != null) {
                playerView.getVideoSurfaceView().setVisibility(View.GONE);
                playerView = null;
            }

            if (offlineVideoCount > 0) {
                offlineVideoCount = 0;
            }

            if (resumeProgressTime > 0) {
                resumeProgressTime = 0;
            }

            if (isOffline) {
                isOffline = false;
            }

            if (isFullscreen) {
                isFullscreen = false;
            }

            if (pipModel != null) {
                pipModel = null;
            }

            if (playerRetryCount > 0) {
                playerRetryCount = 0;
            }

            if (selecteQulityIndex > 0) {
                selecteQulityIndex = 0;
            }

            // Destroys the manager before dropping it; the loader and factory are only
            // dereferenced.
            if (imaAdsManager != null) {
                imaAdsManager.destroy();
                imaAdsManager = null;
            }

            if (imaSdkFactory != null) {
                imaSdkFactory = null;
            }

            if (imaAdsLoader != null) {
                imaAdsLoader = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("PlayerCheck Class", "handlePlayreClose");
    }

    /**
     * Last message logged by showMessage.
     */
    String messageOld = "";

    /**
     * Logs a message only when it differs, ignoring case, from the previous one. The sequence "A",
     * "a", "B", "A" logs "A", "B", "A".
     */
    public void showMessage(String message) {

        if (!messageOld.equalsIgnoreCase(message)) {
            Log.d("Player", message);
            messageOld = message;
        }
    }
}
