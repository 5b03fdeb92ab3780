/*
 * Holds one StorySender and one DistrictLinkedSender, created when the class loads, and hands the
 * same instances to every caller.
 */
package ctrip.android.destination.sender.destination.inter;

/**
 * Gives the senders of the destination services.
 */
public class ModuleManager {
    private static final StorySender storySender = new StorySender();
    private static final DistrictLinkedSender districtLinkedSender = new DistrictLinkedSender();

    public static StorySender getStorySender() {
        return storySender;
    }

    public static DistrictLinkedSender getDistrictLinkedSender() {
        return districtLinkedSender;
    }
}
