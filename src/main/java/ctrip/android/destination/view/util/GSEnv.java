package ctrip.android.destination.view.util;

import ctrip.android.basebusiness.env.Env;

/**
 * Addresses that depend on the host's environment (production or test).
 */
public class GSEnv {

    /**
     * Base of the H5 pages, without a trailing slash.
     */
    public static String basePageUrl() {
        return Env.isProductEnv() ? "https://m.travel.example" : "https://gateway.uat.travel.example";
    }
}
