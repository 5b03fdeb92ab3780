package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;
import java.util.List;

/**
 * A set of quick texts of the publish screen (quick titles, or a group of quick contents) under a title.
 */
public class GsTsPublishConfig implements Serializable {

    private String title;
    private List<GsTsPublishConfigItem> resourceItems;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<GsTsPublishConfigItem> getResourceItems() {
        return resourceItems;
    }

    public void setResourceItems(List<GsTsPublishConfigItem> resourceItems) {
        this.resourceItems = resourceItems;
    }

    /**
     * True when the set has at least one item.
     */
    public boolean isNotEmpty() {
        return resourceItems != null && !resourceItems.isEmpty();
    }

    /**
     * One quick text: its title and the content it inserts; groupItem marks an item of a group.
     */
    public static class GsTsPublishConfigItem implements Serializable {

        private String title;
        private String content;
        private boolean groupItem;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isGroupItem() {
            return groupItem;
        }

        public void setGroupItem(boolean groupItem) {
            this.groupItem = groupItem;
        }
    }
}
