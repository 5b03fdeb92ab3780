/*
 * Publish response holding the story id and a wrapped result flag.
 */
package ctrip.android.destination.story.write.serverconn;

public class PublishResponseModel {

    public long cugId;
    public Result result;

}
