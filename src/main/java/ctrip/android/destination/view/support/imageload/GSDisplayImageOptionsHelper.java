package ctrip.android.destination.view.support.imageload;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.assist.ImageScaleType;

/**
 * Display options shared by the story screens.
 */
public class GSDisplayImageOptionsHelper {

    /**
     * Options for local pictures shown in lists: decoded at a reduced size that still covers the
     * view, and not kept in any disc cache.
     */
    public static DisplayImageOptions getCtripDisplayImageOptionWithOutDisc() {
        return new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }
}
