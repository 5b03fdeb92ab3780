// Stands in for the host's build configuration: the values each request head carries.
package ctrip.business.config;

public class CtripConfig {
    public static String SYSTEMCODE = "android";
    public static String LANGUAGE = "zh-CN";
    public static String VERSION = "1.0.0";
    public static String SOURCEID = "host";
}
