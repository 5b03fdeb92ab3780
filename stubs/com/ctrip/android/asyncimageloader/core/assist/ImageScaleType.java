// Stands in for the host's image loader: how a decoded image is scaled down to its view.
package com.ctrip.android.asyncimageloader.core.assist;

public enum ImageScaleType {
    /** decode at the largest power-of-two reduction that still covers the view */
    IN_SAMPLE_INT
}
