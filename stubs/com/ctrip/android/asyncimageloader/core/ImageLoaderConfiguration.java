// Stands in for the host's image loader: its set-up (the context it reads files and resources with).
package com.ctrip.android.asyncimageloader.core;

import android.content.Context;

public class ImageLoaderConfiguration {
    final Context context;

    private ImageLoaderConfiguration(Builder builder) {
        context = builder.context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
