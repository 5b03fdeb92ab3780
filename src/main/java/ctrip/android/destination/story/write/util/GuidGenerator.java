package ctrip.android.destination.story.write.util;

import java.util.UUID;

/**
 * Random ids: the key of a new draft and the guid of a publish request. They contain no "_", so
 * a draft id keeps its shape when the bus adds its "_local" suffix.
 */
public class GuidGenerator {

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }
}
