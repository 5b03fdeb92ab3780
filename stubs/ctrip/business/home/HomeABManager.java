// Stands in for the host's home AB switches: the version of an experiment is the setting -Dab.<code>=..., else the
// default version the caller gives.
package ctrip.business.home;

public class HomeABManager {
    public static String getAbResultByCode(String code, String defaultVersion) {
        return System.getProperty("ab." + code, defaultVersion);
    }
}
