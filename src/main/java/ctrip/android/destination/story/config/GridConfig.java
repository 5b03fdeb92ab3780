package ctrip.android.destination.story.config;

/**
 * The media pickers' grid: every tile is one column wide and square.
 */
public class GridConfig {

    public static final int COLUMN_COUNT = 4;
}
