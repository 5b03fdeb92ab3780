// Stands in for the host's video upload answer: the uploaded video's URL and size, as the in-process server replacement reports them.
package ctrip.business.videoupload.http.response;

public class VideoUploadCompleteResponse {
    public String url;
    public Video video;

    public static class Video {
        public int width;
        public int height;
    }
}
