package cn.alletia.nga.config;

/**
 * A config slot that ConfigRegistry holds; nothing reads a value from it.
 */
public final class PluginConfig {
    private static final PluginConfig INSTANCE = new PluginConfig();

    private PluginConfig() {
    }

    public static PluginConfig getInstance() {
        return INSTANCE;
    }
}
