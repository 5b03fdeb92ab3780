// Stands in for the host's logged-in user: the name of whoever CtripLoginManager says is logged in ("" if nobody).
package ctrip.business.login;

public class User {
    public static String getUserName() {
        return CtripLoginManager.userName();
    }
}
