// Stands in for the host's environment switch: production unless the setting -Dhost.env names another (e.g. uat).
package ctrip.android.basebusiness.env;

public class Env {
    public static boolean isProductEnv() {
        return "prd".equals(System.getProperty("host.env", "prd"));
    }
}
