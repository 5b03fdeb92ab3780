package ctrip.android.destination.view.story;

import java.io.Serializable;

import ctrip.android.destination.story.write.serverconn.CoverPic;

/**
 * One story in the list handed to the H5 page: a stored draft, with its cover and counts.
 */
public class CugList implements Serializable {
    public String title;
    public boolean isHasVideo;
    public int picCount;
    public CoverPic coverPic;
    public String publishTime;
    public String localId;
}
