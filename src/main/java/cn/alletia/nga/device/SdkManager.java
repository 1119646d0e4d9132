/*
 * Process-wide singleton that holds the SDK's runtime state and moves it through UNINIT, INITING
 * and RUNNING. The synchronized initialize rejects bad arguments, answers at once when RUNNING and
 * refuses while INITING. Otherwise it builds the plugin, system, device and stats objects and
 * starts config registration with an SdkInitDelegate that settles the status. Getters read
 * volatile fields without locking, so other threads see the values set by initialize or the nulls
 * left by release.
 */
package cn.alletia.nga.device;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.ninegame.library.logger.core.Logger;
import cn.alletia.nga.NGASDK;
import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.config.BaseConfig;
import cn.alletia.nga.config.ConfigLoader;
import cn.alletia.nga.config.ConfigRegistry;
import cn.alletia.nga.config.PluginConfig;
import cn.alletia.nga.config.StatConfig;
import cn.alletia.nga.core.StatsManager;
import cn.alletia.nga.plugin.PluginManager;

public class SdkManager {
    private static final Logger logger = Logger.getLogger(SdkManager.class.getName());
    /**
     * Static but assigned in the constructor, which runs once when the holder class first creates
     * the singleton.
     */
    private static ConfigRegistry configRegistry;
    volatile SdkStatus status = SdkStatus.UNINIT;
    private volatile String appId;
    private volatile Context context;
    private volatile PluginManager plugins;
    private volatile SystemInfo systemInfo;
    private volatile DeviceInfo deviceInfo;
    private volatile StatsManager statsManager;

    private SdkManager() {
        // 配置注册
        configRegistry = ConfigRegistry.getInstance();
        // Registration happens when the singleton is built, so it precedes any initialize call.
        ConfigRegistry.register(0, BaseConfig.getInstance());
        ConfigRegistry.register(1, AdConfig.getInstance());
        ConfigRegistry.register(2, PluginConfig.getInstance());
        ConfigRegistry.register(3, StatConfig.getInstance());
    }

    public static SdkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public final StatsManager getStatsManager() {
        return statsManager;
    }

    public final synchronized boolean initialize(Application application, String appId, NGASDK.InitCallback initCallback) {
        SdkInitDelegate initDelegate = new SdkInitDelegate(this, initCallback);
        logger.info("sdkStatus:%s , isInitialized: %s", status, status == SdkStatus.RUNNING);
        if (application == null || TextUtils.isEmpty(appId)) {
            // 参数错误
            if (initCallback != null) {
                initCallback.fail(new IllegalArgumentException("parameter error."));
            }
            return false;
        }
        // A repeated call while RUNNING goes through the delegate, whose success keeps RUNNING and
        // calls the callback at once. The runtime objects are not rebuilt.
        if (isRunning()) {
            initDelegate.success();
            return true;
        }
        // Only INITING can reach here, so a second call during a pending init fails at once rather
        // than waiting for the first.
        if (status != SdkStatus.UNINIT) {
            if (initCallback != null) {
                initCallback.fail(new RuntimeException("sdk is initializing ..."));
            }
            return false;
        }
        // The status is set before the runtime objects are built and config loading starts, so
        // another thread that takes the lock next sees INITING.
        status = SdkStatus.INITING;
        // 初始化运行时必要的参数
        Context appContext = application.getApplicationContext();
        this.context = appContext;
        this.plugins = new PluginManager();
        this.systemInfo = new SystemInfo(appId, appContext);
        this.deviceInfo = new DeviceInfo(appContext);
        this.statsManager = new StatsManager();
        this.appId = appId;
        logger.info("parameters initialized");
        ConfigLoader.getInstance().load(application, null);
        // Returns true once init has started; the final outcome reaches the caller only through
        // the delegate.
        configRegistry.init(application, initDelegate);
        return true;
    }

    /**
     * Resets to UNINIT even during init. A delegate success that arrives later leaves it UNINIT and
     * fails the caller's callback.
     */
    public final synchronized void release() {
        context = null;
        plugins = null;
        systemInfo = null;
        deviceInfo = null;
        statsManager = null;
        appId = null;
        status = SdkStatus.UNINIT;
    }


    public final Context getContext() {
        return context;
    }

    public final PluginManager getPlugins() {
        return plugins;
    }

    public final SystemInfo getSystemInfo() {
        return systemInfo;
    }

    public final DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public final String getAppId() {
        return appId;
    }

    public final boolean isRunning() {
        return status == SdkStatus.RUNNING;
    }

    public enum SdkStatus {
        UNINIT, INITING, RUNNING
    }

    /**
     * The nested holder defers creating the instance, and with it the config registration, until
     * getInstance first touches it.
     */
    static final class SingletonHolder {
        private static SdkManager INSTANCE = new SdkManager();
    }
}
