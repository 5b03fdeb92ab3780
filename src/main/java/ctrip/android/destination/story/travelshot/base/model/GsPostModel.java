/*
 * Declares a BaseModel subclass whose only member is an unchecked exception signalling missing
 * parameters.
 */
package ctrip.android.destination.story.travelshot.base.model;

import ctrip.android.destination.story.travelshot.base.BaseModel;

public class GsPostModel extends BaseModel{


    /**
     * As a non-static inner class, it can only be constructed through an existing GsPostModel
     * instance.
     */
    public class ParmsNullException extends RuntimeException {
        public ParmsNullException() {
            super("params like url is needed!");
        }

    }
}
