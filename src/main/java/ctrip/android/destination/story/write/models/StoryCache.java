package ctrip.android.destination.story.write.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.destination.story.write.serverconn.StoryDBModel;
import ctrip.base.component.CtripBaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The draft store: one JSON-serialized StoryDBModel per key, kept in the app's private
 * preferences, so drafts survive the process. Keys are free strings (a draft uuid, or the id of an
 * online story); saving under a key replaces what was there.
 */
public class StoryCache {

    private static final String PREFS_NAME = "story_drafts";

    private static StoryCache instance;

    private final Context context;
    private final SharedPreferences preferences;

    private StoryCache(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized StoryCache getInstance() {
        Context app = CtripBaseApplication.getInstance().getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new StoryCache(app);
        }
        return instance;
    }

    public synchronized void saveStory(String key, String json) {
        preferences.edit().putString(key, json).commit();
    }

    /**
     * Null when nothing is stored under the key. Stored text that is not a draft throws.
     */
    public synchronized StoryDBModel loadStory(String key) {
        String json = preferences.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, StoryDBModel.class);
    }

    /**
     * Every readable draft with content, newest save first. Entries that cannot be read are
     * left out.
     */
    public synchronized List<StoryDBModel> loadAllStories() {
        List<StoryDBModel> stories = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (!(entry.getValue() instanceof String)) {
                continue;
            }
            try {
                StoryDBModel model = JSON.parseObject((String) entry.getValue(), StoryDBModel.class);
                if (model != null && model.data != null) {
                    stories.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.sort(stories, new Comparator<StoryDBModel>() {
            @Override
            public int compare(StoryDBModel a, StoryDBModel b) {
                String ta = a.publishTime == null ? "" : a.publishTime;
                String tb = b.publishTime == null ? "" : b.publishTime;
                return tb.compareTo(ta);
            }
        });
        return stories;
    }

    /**
     * Deletes the entry under the key and returns the draft it held; null when there was none or
     * it could not be read.
     */
    public synchronized StoryDBModel removeStory(String key) {
        if (!preferences.contains(key)) {
            return null;
        }
        StoryDBModel model = null;
        try {
            model = loadStory(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        preferences.edit().remove(key).commit();
        return model;
    }
}
