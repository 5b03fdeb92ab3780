package ctrip.android.destination.business.districtEx;

/**
 * The poem image written for an uploaded cover: its URL and its picture id.
 */
public class PaipaiCoverImageWritePoemResponse {
    public String imageUrl;
    public long imageId;
}
