package com.garvelor.bollywoodadda.player;

import com.google.android.exoplayer2.Format;

import java.util.Locale;

public class TrackUtil {

    /**
     * A quality label such as "1280x720, 2.50 Mbps", from what the format knows of its size and
     * bitrate; "unknown" when it knows neither.
     */
    public static String buildTrackName(Format format) {
        String name = format.width == Format.NO_VALUE || format.height == Format.NO_VALUE ? "" : format.width + "x" + format.height;
        if (format.bitrate != Format.NO_VALUE) {
            name += (name.isEmpty() ? "" : ", ") + String.format(Locale.US, "%.2f Mbps", format.bitrate / 1000000f);
        }
        return name.isEmpty() ? "unknown" : name;
    }
}
