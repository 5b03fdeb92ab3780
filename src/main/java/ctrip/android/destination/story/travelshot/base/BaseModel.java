package ctrip.android.destination.story.travelshot.base;

import java.io.Serializable;

/**
 * Base of the travel shot screens' data models, which are passed between screens.
 */
public class BaseModel implements Serializable {
}
