package cn.alletia.nga.config;

/**
 * A config slot that ConfigRegistry holds; nothing reads a value from it.
 */
public final class StatConfig {
    private static final StatConfig INSTANCE = new StatConfig();

    private StatConfig() {
    }

    public static StatConfig getInstance() {
        return INSTANCE;
    }
}
