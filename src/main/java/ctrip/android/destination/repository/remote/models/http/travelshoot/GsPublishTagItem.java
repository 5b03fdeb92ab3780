package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * A topic of a travel shot (type 3: a topic with an icon); isSelecte marks it chosen in the tag list.
 */
public class GsPublishTagItem implements Serializable {

    private int topicId;
    private String topicName;
    private int type;
    private GsPublishTagImage image;
    private GsPublishTagIconImage iconImage;
    private boolean isSelecte;

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public GsPublishTagImage getImage() {
        return image;
    }

    public void setImage(GsPublishTagImage image) {
        this.image = image;
    }

    public GsPublishTagIconImage getIconImage() {
        return iconImage;
    }

    public void setIconImage(GsPublishTagIconImage iconImage) {
        this.iconImage = iconImage;
    }

    public boolean getIsSelecte() {
        return isSelecte;
    }

    public void setIsSelecte(boolean isSelecte) {
        this.isSelecte = isSelecte;
    }

    /**
     * The same topic: the same id and name (a topic picked on the topic page equals the listed one).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GsPublishTagItem)) {
            return false;
        }
        GsPublishTagItem other = (GsPublishTagItem) o;
        return topicId == other.topicId && (topicName == null ? other.topicName == null : topicName.equals(other.topicName));
    }

    @Override
    public int hashCode() {
        return 31 * topicId + (topicName == null ? 0 : topicName.hashCode());
    }
}
