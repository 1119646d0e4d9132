/*
 * Builds one factory per ad platform when constructed and looks each one up by name, tit or gdt.
 */
package cn.alletia.nga.plugin;

import cn.alletia.nga.plugin.gdt.GdtAdFactory;
import cn.alletia.nga.plugin.tit.TitAdFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the factory of each ad platform and finds it by platform name.
 */
public final class PluginManager {
    public static final String PLATFORM_TIT = "tit";
    public static final String PLATFORM_GDT = "gdt";

    private final Map<String, AdFactory> factories = new HashMap<String, AdFactory>();

    public PluginManager() {
        factories.put(PLATFORM_TIT, new TitAdFactory());
        factories.put(PLATFORM_GDT, new GdtAdFactory());
    }

    public AdFactory getFactory(String platformName) {
        // An unknown name, or null, gives null: getFactory("gdt") returns the GdtAdFactory, while
        // getFactory("x") returns null.
        return factories.get(platformName);
    }
}
