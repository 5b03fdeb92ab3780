// Stands in for the host's page registry: the native pages that are open, by name.
package ctrip.business.page;

import java.util.ArrayList;
import java.util.List;

public class CtripPageManager {
    private static final CtripPageManager INSTANCE = new CtripPageManager();
    private final List<String> nativePages = new ArrayList<>();

    public static CtripPageManager instance() {
        return INSTANCE;
    }

    public synchronized void addNativePage(String pageName) {
        nativePages.add(pageName);
    }

    public synchronized void removePageCallback(String pageName) {
        nativePages.remove(pageName);
    }
}
