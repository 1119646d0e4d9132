/* Stand-in for the base library's config center: stores raw sections and parses them on request. */
package cn.ninegame.library.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigCenter {
    private static final ConfigCenter INSTANCE = new ConfigCenter();

    private final Map<String, Object> mSections = new ConcurrentHashMap<>();

    private ConfigCenter() {
    }

    public static ConfigCenter getInstance() {
        return INSTANCE;
    }

    public <T> T get(String key, Class<T> type) {
        ConfigParser parser;
        try {
            parser = (ConfigParser) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new RuntimeException("cannot create config parser " + type.getName(), e);
        }
        return type.cast(parser.parse(mSections.get(key)));
    }

    public void put(String key, Object section) {
        if (section == null) {
            mSections.remove(key);
        } else {
            mSections.put(key, section);
        }
    }
}
