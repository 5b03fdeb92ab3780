package ctrip.android.destination.story.write.tmpModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One folder of pictures in the album picker.
 */
public class AlbumInfo implements Serializable {

    public long id;
    /**
     * The name shown for the folder.
     */
    public String imgName;
    public String imgFolderPath;
    public ArrayList<ImageInfo> images = new ArrayList<>();
}
