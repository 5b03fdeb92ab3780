/*
 * Two ways into the shared ImageLoader singleton. One passes the caller's options and listener
 * through unchanged. The other uses the list options without disc cache and no listener.
 */
package ctrip.android.destination.view.support.imageload;

import android.widget.ImageView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

/**
 * Shows images through the host's image loader.
 */
public class ImageLoaderHelper {

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
                                    GSImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
    }

    /**
     * The view comes first and the uri second here, the reverse of the other overload's order.
     */
    public static void displayImage(ImageView imageView, String uri) {
        ImageLoader.getInstance().displayImage(uri, imageView, GSDisplayImageOptionsHelper.getCtripDisplayImageOptionWithOutDisc());
    }
}
