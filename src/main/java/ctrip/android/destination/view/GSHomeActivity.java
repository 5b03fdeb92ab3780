package ctrip.android.destination.view;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ctrip.android.destination.story.write.models.StoryCache;
import ctrip.android.destination.story.write.serverconn.StoryDBModel;
import ctrip.foundation.FoundationContextHolder;

/**
 * Entry of the module's home: before any draft is read, drafts that older versions kept in their
 * own preferences file are moved into the draft store (StoryCache).
 */
public class GSHomeActivity {

    /**
     * Where older versions kept the drafts: one preferences file, the JSON of one draft
     * (StoryDBModel) under its uuid. Nothing writes it any more.
     */
    private static final String OLD_DRAFTS_FILE = "gs_story_drafts_old";

    /**
     * Moves every old draft into StoryCache under the same key and empties the old file. A key
     * that StoryCache already holds keeps StoryCache's draft, which is the newer one. Calling it
     * again finds nothing to move.
     */
    public static synchronized void moveStoryDrafts() {
        Context context = FoundationContextHolder.getContext();
        SharedPreferences oldDrafts = context.getSharedPreferences(OLD_DRAFTS_FILE, Context.MODE_PRIVATE);
        Map<String, ?> entries = oldDrafts.getAll();
        if (entries.isEmpty()) {
            return;
        }
        StoryCache cache = StoryCache.getInstance();
        Set<String> stored = new HashSet<String>();
        for (StoryDBModel model : cache.loadAllStories()) {
            stored.add(model.uuid);
        }
        SharedPreferences.Editor editor = oldDrafts.edit();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            if (entry.getValue() instanceof String && !stored.contains(entry.getKey())) {
                cache.saveStory(entry.getKey(), (String) entry.getValue());
            }
            editor.remove(entry.getKey());
        }
        editor.commit();
    }
}
