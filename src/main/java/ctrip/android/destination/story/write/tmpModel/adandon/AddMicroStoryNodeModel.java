/*
 * Serializable holder for one story node: a date string, text and an integer type, all non-null by
 * default.
 */
package ctrip.android.destination.story.write.tmpModel.adandon;

import java.io.Serializable;

public class AddMicroStoryNodeModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String Date = "";
    public String Text = "";
    public int NodeType = 0;
}
