// Stands in for the host's message center: callbacks registered by (id, message name) receive each message sent
// under that name, with its JSON body.
package ctrip.android.basebusiness.eventbus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CtripEventCenter {
    private static final CtripEventCenter INSTANCE = new CtripEventCenter();
    private final Map<String, Map<String, OnInvokeResponseCallback>> callbacks = new LinkedHashMap<>();

    public static CtripEventCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String id, String messageName, OnInvokeResponseCallback callback) {
        Map<String, OnInvokeResponseCallback> byId = callbacks.get(messageName);
        if (byId == null) {
            byId = new LinkedHashMap<>();
            callbacks.put(messageName, byId);
        }
        byId.put(id, callback);
    }

    public synchronized void unregister(String id, String messageName) {
        Map<String, OnInvokeResponseCallback> byId = callbacks.get(messageName);
        if (byId != null) {
            byId.remove(id);
        }
    }

    public void sendMessage(String messageName, JSONObject body) {
        List<OnInvokeResponseCallback> receivers;
        synchronized (this) {
            Map<String, OnInvokeResponseCallback> byId = callbacks.get(messageName);
            receivers = byId == null ? new ArrayList<OnInvokeResponseCallback>() : new ArrayList<>(byId.values());
        }
        for (OnInvokeResponseCallback receiver : receivers) {
            receiver.invokeResponseCallback(messageName, body);
        }
    }

    public interface OnInvokeResponseCallback {
        void invokeResponseCallback(String messageName, JSONObject body);
    }
}
