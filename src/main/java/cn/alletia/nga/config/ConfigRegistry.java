package cn.alletia.nga.config;

import android.app.Application;

import cn.alletia.nga.NGASDK;

import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK's configs by slot. init calls back once they are in place, which makes the SDK run.
 */
public final class ConfigRegistry {
    private static final ConfigRegistry INSTANCE = new ConfigRegistry();
    private static final Map<Integer, Object> CONFIGS = new TreeMap<Integer, Object>();

    private ConfigRegistry() {
    }

    public static ConfigRegistry getInstance() {
        return INSTANCE;
    }

    public static synchronized void register(int slot, Object config) {
        CONFIGS.put(slot, config);
    }

    public void init(Application application, NGASDK.InitCallback callback) {
        callback.success();
    }
}
