/*
 * Read-only settings object for the photo editor, built through the nested Builder. Each Builder
 * setter writes straight into one model and returns the Builder for chaining, and build hands back
 * that same model. The outer class has only getters. After build, values change only if the same
 * Builder is used again, and that also changes the model already returned.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;
import java.util.List;

/**
 * What the photo editor starts with: the photos, which one to show first, the watermark switch and its
 * state, the editor's mode, whether filters are offered, and the request code of its result.
 */
public class GsTsPhotoEditModel implements Serializable {

    private List<GsImageInfo> imageInfos;
    /**
     * Index into imageInfos of the photo shown first. It is stored as given, with no range check
     * against the list size.
     */
    private int position;
    private boolean showSwitch;
    private boolean showWater;
    private int startType;
    private int state;
    private boolean isHasFilter;
    private int requestCode;
    private String nickName;

    public List<GsImageInfo> getImageInfos() {
        return imageInfos;
    }

    public int getPosition() {
        return position;
    }

    public boolean getShowSwitch() {
        return showSwitch;
    }

    public boolean getShowWater() {
        return showWater;
    }

    public int getStartType() {
        return startType;
    }

    public int getState() {
        return state;
    }

    public boolean getIsHasFilter() {
        return isHasFilter;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getNickName() {
        return nickName;
    }

    public static class Builder {

        /**
         * One model per Builder, created with it and never replaced, so calling build twice
         * returns the same object, not a copy.
         */
        private final GsTsPhotoEditModel model = new GsTsPhotoEditModel();

        public Builder setImageInfos(List<GsImageInfo> imageInfos) {
            model.imageInfos = imageInfos;
            return this;
        }

        public Builder setPosition(int position) {
            model.position = position;
            return this;
        }

        public Builder setShowSwitch(boolean showSwitch) {
            model.showSwitch = showSwitch;
            return this;
        }

        public Builder setShowWater(boolean showWater) {
            model.showWater = showWater;
            return this;
        }

        public Builder setStartType(int startType) {
            model.startType = startType;
            return this;
        }

        public Builder setState(int state) {
            model.state = state;
            return this;
        }

        public Builder setIsHasFilter(boolean isHasFilter) {
            model.isHasFilter = isHasFilter;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            model.requestCode = requestCode;
            return this;
        }

        /**
         * No validation: values never set keep their Java defaults, a null list, position 0 and
         * false flags.
         */
        public GsTsPhotoEditModel build() {
            return model;
        }
    }
}
