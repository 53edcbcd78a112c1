package com.garvelor.bollywoodadda.player;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

/**
 * Holds the player's track selector with the adaptive factory it was made with.
 */
public class TrackSelectionHelper {
    private final DefaultTrackSelector selector;
    private final ExoTrackSelection.Factory adaptiveTrackSelectionFactory;

    public TrackSelectionHelper(DefaultTrackSelector selector, ExoTrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }
}
