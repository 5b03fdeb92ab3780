/*
 * Serializable wrapper around a single boolean result flag from server responses.
 */
package ctrip.android.destination.story.write.serverconn;

import java.io.Serializable;

public class Result implements Serializable{

    public boolean result;

}
