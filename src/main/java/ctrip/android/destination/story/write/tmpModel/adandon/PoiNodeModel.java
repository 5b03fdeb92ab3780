package ctrip.android.destination.story.write.tmpModel.adandon;

import java.io.Serializable;

/**
 * The place attached to a story node.
 */
public class PoiNodeModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
