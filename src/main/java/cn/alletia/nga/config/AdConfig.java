package cn.alletia.nga.config;

/**
 * A config slot that ConfigRegistry holds; nothing reads a value from it.
 */
public final class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    private AdConfig() {
    }

    public static AdConfig getInstance() {
        return INSTANCE;
    }
}
