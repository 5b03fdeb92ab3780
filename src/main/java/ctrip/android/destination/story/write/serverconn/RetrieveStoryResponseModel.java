/*
 * Response carrying the fetched story detail and its result flag, as sketched in the class
 * comment.
 */
package ctrip.android.destination.story.write.serverconn;

import java.io.Serializable;

public class RetrieveStoryResponseModel implements Serializable {
    /** {
    "cugDetail": {},
    "result": {}
}*/
    
    public CugDetail cugDetail;
    public Result result;
    
}
