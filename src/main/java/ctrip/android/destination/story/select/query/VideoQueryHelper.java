/*
 * Lists the device's videos from MediaStore, newest modified first, as VideoInfo objects. It skips
 * rows whose duration is zero and returns an empty or partial list if the query fails. Two string
 * helpers turn stored paths into URLs a player or loader can use.
 */
package ctrip.android.destination.story.select.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import ctrip.android.destination.story.write.tmpModel.VideoInfo;

import java.util.ArrayList;

/**
 * 视频查询
 */
public class VideoQueryHelper {

    public static ArrayList<VideoInfo> queryVideos(Context context) {
        ArrayList<VideoInfo> videoSet = new ArrayList<>();
        ContentResolver mContentResolver = context.getContentResolver();
        Cursor mCursor = null;

        try {
            // The cursor is closed in the finally block even when reading fails partway.
            mCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
            while (mCursor.moveToNext()) {
                VideoInfo videoInfo = new VideoInfo();
                long duration = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                // Zero-duration rows are dropped before any other column is read.
                if (duration == 0) {
                    continue;
                }

                videoInfo.setDuration(mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                videoInfo.setVideoPath(mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                videoInfo.setCreateTime(mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
                videoInfo.setVideoName(mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));

                videoSet.add(videoInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return videoSet;
    }


    /**
     * 本地路径前加 file://，http 开头的地址原样返回，空或过短的路径返回空串
     */
    public static String toPlayableUrl(String path) {
        String playUrl = "";
        if (!TextUtils.isEmpty(path) && path.length() >= 5) {
            // 是否以http开头
            boolean isNetworkScheme = path.substring(0, 4).equalsIgnoreCase("http");
            if (isNetworkScheme) {
                playUrl = path;
            } else {
                playUrl = "file://" + path;
            }
        }
        return playUrl;
    }

    public static String toFileUri(String filePath) {
        if (filePath.startsWith("/storage")) {
            return "file://" + filePath;
        }

        return filePath;
    }
}
