// Stands in for the host's client id: made once per installation and kept in the app's preferences.
package ctrip.android.service.clientinfo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import ctrip.foundation.FoundationContextHolder;

public class ClientID {
    public static synchronized String getClientID() {
        SharedPreferences preferences = FoundationContextHolder.getContext().getSharedPreferences("client_info", Context.MODE_PRIVATE);
        String id = preferences.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("client_id", id).apply();
        }
        return id;
    }
}
