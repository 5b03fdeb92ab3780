package ctrip.android.destination.story.travelshot.util;

import java.io.File;

import ctrip.foundation.FoundationContextHolder;

/**
 * Working folders of the travel shot screens, under the app's cache folder: video cover frames,
 * photos prepared for a post, and edited (filtered) photos. The two temp folders are deleted when
 * a post is left without a draft.
 */
public final class TravelShotPaths {

    private static final String BASE = FoundationContextHolder.getContext().getCacheDir().getAbsolutePath()
            + File.separator + "travelshot";

    public static final String imageDir = BASE + File.separator + "cover";
    public static final String TEMP_PHOTO_DIR = BASE + File.separator + "photo";
    public static final String TEMP_EDIT_DIR = BASE + File.separator + "edit";

    private TravelShotPaths() {
    }
}
