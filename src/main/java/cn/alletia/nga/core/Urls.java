package cn.alletia.nga.core;

/**
 * Server addresses, all built from the system property "nga.server" (default: this machine).
 */
public final class Urls {
    public static final String SERVER = System.getProperty("nga.server", "http://localhost:18090");
    public static final String AD_REQUEST_URL = SERVER + "/ad";
    public static final String CONFIG_URL = SERVER + "/config";
    public static final String STAT_URL = SERVER + "/stat";

    private Urls() {
    }
}
