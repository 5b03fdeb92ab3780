/*
 * Local draft record of a story: a key, a save time string and the list of edit models. parseData
 * builds the record. save stamps the time and writes the record as JSON to StoryCache, but only
 * when shouldSave passes. deleteStory removes a draft by its key.
 */
package ctrip.android.destination.story.write.serverconn;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.destination.story.write.models.StoryEditModel;
import ctrip.android.destination.story.write.models.StoryCache;
import ctrip.android.destination.view.util.TraceUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StoryDBModel implements Serializable {
    public String uuid;
    public String publishTime;
    public List<StoryEditModel> data;

    /**
     * The stamp uses the device's default time zone at second resolution. The JSON is stored under
     * uuid, and the "c_save" trace is written only when a save actually happens.
     */
    public static void save(StoryDBModel dbModel) {
        if (shouldSave(dbModel)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dbModel.publishTime = dateFormat.format(new Date());
            StoryCache.getInstance().saveStory(dbModel.uuid, JSON.toJSONString(dbModel));
            TraceUtil.write("c_save");
        }
    }

    /**
     * An id of -1 means there is no server id, so the guid becomes the key. For example, id 201
     * gives the key "201", while id -1 with guid "abc" gives "abc".
     */
    public static StoryDBModel parseData(List<StoryEditModel> data, String storyGuid, long id) {
        StoryDBModel dbModel = new StoryDBModel();
        dbModel.uuid = id != -1 ? String.valueOf(id) : storyGuid;
        dbModel.data = data;
        return dbModel;
    }

    /**
     * Returns whatever StoryCache.removeStory returns for that key.
     */
    public static StoryDBModel deleteStory(String storyGuid) {
        return StoryCache.getInstance().removeStory(storyGuid);
    }

    // 只有存在游记标题、图片、文字时，才支持保存草稿
    public static boolean shouldSave(StoryDBModel dbModel) {
        // A draft qualifies when either of two things holds: the title model has non-empty text,
        // or any block is non-empty text, an image or a video. An exception while looking up the
        // title is printed and counts as no title.
        List<StoryEditModel> _data = dbModel.data;
        boolean _textExist = false;
        boolean _txtOrImgExist = false;

        // check title field
        try {
            StoryEditModel _titleModel = StoryEditModel.getTitleModel(_data);
            if (!TextUtils.isEmpty(_titleModel.getText())) {
                _textExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // check txt/img field: type 2 is text, types 1 and 6 are media
        for (StoryEditModel model : _data) {
            // Empty text blocks are skipped so that blank paragraphs alone do not qualify. The
            // loop stops at the first block that does qualify.
            if (model.getType() == StoryEditModel.TEXT) {
                if (TextUtils.isEmpty(model.getText())) {
                    continue;
                } else {
                    _txtOrImgExist = true;
                    break;
                }
            } else if (model.getType() == StoryEditModel.IMAGE || model.getType() == StoryEditModel.VIDEO) {
                _txtOrImgExist = true;
                break;
            }
        }

        return _txtOrImgExist || _textExist ? true : false;
    }

}
