package ctrip.android.destination.view.common;

/**
 * The module's switches for the travel-shot publish screens, with the values they take when no
 * remote configuration is delivered: the cover poem is offered, and no configured detail page
 * replaces the one the server names.
 */
public class DestinationConfigHelper {

    private static final DestinationConfig config = new DestinationConfig();

    public static DestinationConfig getDestinationConfig() {
        return config;
    }

    public static class DestinationConfig {
        private boolean poetrySwitchFlag = true;
        private String travelDetailActivityUrl = "";

        public boolean isPoetrySwitchFlag() {
            return poetrySwitchFlag;
        }

        public String getTravelDetailActivityUrl() {
            return travelDetailActivityUrl;
        }
    }
}
