// Stands in for the host's image loader: how one image is shown (scaling, image for an empty address).
package com.ctrip.android.asyncimageloader.core;

import com.ctrip.android.asyncimageloader.core.assist.ImageScaleType;

public class DisplayImageOptions {
    final ImageScaleType imageScaleType;
    final int imageForEmptyUri;

    private DisplayImageOptions(Builder builder) {
        imageScaleType = builder.imageScaleType;
        imageForEmptyUri = builder.imageForEmptyUri;
    }

    public static class Builder {
        private ImageScaleType imageScaleType;
        private int imageForEmptyUri;

        public Builder imageScaleType(ImageScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            this.imageForEmptyUri = imageRes;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
