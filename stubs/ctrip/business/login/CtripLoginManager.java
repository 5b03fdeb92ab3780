// Stands in for the host's login: who is logged in is the setting -Dlogin.user=<name> (absent or empty: nobody),
// until the login screen (LoginActivity) signs someone in; that is kept in CTStorage.
package ctrip.business.login;

import ctrip.android.basebusiness.db.CTStorage;

public class CtripLoginManager {
    private static final String DOMAIN = "host_login";

    static String userName() {
        return CTStorage.getInstance().get(DOMAIN, "user", System.getProperty("login.user", ""));
    }

    static void login(String name) {
        CTStorage.getInstance().set(DOMAIN, "user", name, -1L);
    }

    public static boolean isMemberLogin() {
        return userName().length() > 0;
    }

    public static String getLoginTicket() {
        return isMemberLogin() ? "ticket-" + userName() : "";
    }
}
