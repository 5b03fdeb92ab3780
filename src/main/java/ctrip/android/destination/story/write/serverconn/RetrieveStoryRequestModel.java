/*
 * Request for fetching a story by cugId. The id constructor also builds a fresh Head, while the
 * no-arg one leaves head null.
 */
package ctrip.android.destination.story.write.serverconn;

public class RetrieveStoryRequestModel {
    /** {
    "cugId": 201,
    "head": {}
}*/
    
    public long cugId;
    public Head head;
    
    public RetrieveStoryRequestModel() {
        super();
    }

    public RetrieveStoryRequestModel(long cugId) {
        super();
        this.cugId = cugId;
        this.head = Head.buildHead();
    }
    
}
