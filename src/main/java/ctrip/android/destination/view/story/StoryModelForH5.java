package ctrip.android.destination.view.story;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The story list as the H5 page reads it.
 */
public class StoryModelForH5 implements Serializable {
    public List<CugList> cugList = new ArrayList<CugList>();
}
