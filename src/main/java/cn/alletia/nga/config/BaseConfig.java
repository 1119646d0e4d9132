package cn.alletia.nga.config;

/**
 * A config slot that ConfigRegistry holds; nothing reads a value from it.
 */
public final class BaseConfig {
    private static final BaseConfig INSTANCE = new BaseConfig();

    private BaseConfig() {
    }

    public static BaseConfig getInstance() {
        return INSTANCE;
    }
}
