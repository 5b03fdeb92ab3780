/*
 * Serializable tag with an id and a name. buildTagList converts the tag choices held by a
 * StoryEditModel into a new list of these, one entry per tag, in the same order.
 */
package ctrip.android.destination.story.write.serverconn;

import ctrip.android.destination.story.tags.TagChooseActivity;
import ctrip.android.destination.story.write.models.StoryEditModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TagList implements Serializable {
    public Long tagId;
    public String name;

    public TagList() {
    }

    public TagList(String name, Long tagId) {
        super();
        this.name = name;
        this.tagId = tagId;
    }


    /**
     * An empty tag choice list gives an empty result; each tagId is boxed into a Long.
     */
    public static List<TagList> buildTagList(StoryEditModel storyEditModel) {
        List<TagList> tags = new ArrayList<>();
        List<TagChooseActivity.TagInfo> tagInfos=storyEditModel.getTags();
        for(TagChooseActivity.TagInfo tag:tagInfos){
            TagList tagList = new TagList(tag.name, Long.valueOf(tag.tagId));
            tags.add(tagList);
        }

        return tags;
    }

}
