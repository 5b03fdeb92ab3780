package ctrip.android.destination.story.write.image;

import android.widget.ImageView;

/**
 * Shows a picture, given by a URL or a "file://" path, in an image view through the app's image
 * loader.
 */
public class ImageLoader {

    public static void displayImage(String url, ImageView imageView) {
        com.ctrip.android.asyncimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
    }
}
