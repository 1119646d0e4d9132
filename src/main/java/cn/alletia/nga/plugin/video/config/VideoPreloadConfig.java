/*
 * Holds the video preload settings: an on/off switch, the allowed networks, and three numeric
 * limits. parse builds a fresh instance from a JSON object, and the static getters read the
 * instance that ConfigCenter holds under "videoPreloadConfig". isPreloadAllowed combines the
 * switch with the device's current network.
 */
package cn.alletia.nga.plugin.video.config;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.ninegame.library.config.ConfigCenter;
import cn.ninegame.library.config.ConfigParser;
import cn.ninegame.library.env.EnvironmentSettings;
import cn.ninegame.library.util.NetworkUtil;

/**
 * 视频预加载配置
 */
public final class VideoPreloadConfig implements ConfigParser {

    /**
     * Stays false unless parse reads "enable" as true; a missing "enable" key also gives false.
     */
    private boolean enabled = false;

    /**
     * 允许预加载的网络环境
     */
    private HashSet<String> networks = new HashSet<String>();

    /**
     * 预加载长度
     */
    private long preloadLength = 3 * 1024 * 1024;

    /**
     * 预加载超时时间
     */
    private long preloadTimeOut = 2 * 60 * 1000;

    /**
     * 预加载大小阈值
     */
    private long preloadSizeThreshold = 30 * 1024;

    @Override
    public Object parse(Object data) {
        VideoPreloadConfig config = new VideoPreloadConfig();
        if (data instanceof JSONObject) {
            config.enabled = ((JSONObject) data).optBoolean("enable");
            JSONArray netArr = ((JSONObject) data).optJSONArray("net");
            if (netArr != null) {
                for (int i = 0; i < netArr.length(); i++) {
                    config.networks.add(netArr.optString(i));
                }
            }

            // Each optLong fallback equals its field default, so a missing or non-numeric key
            // keeps it: 3 * 1024 * 1024 = 3,145,728, 2 * 60 * 1000 = 120,000 (two minutes in
            // milliseconds), and 30 * 1024 = 30,720.
            config.preloadLength = ((JSONObject) data).optLong("preloadLength", 3 * 1024 * 1024);
            config.preloadTimeOut = ((JSONObject) data).optLong("preloadTimeOut", 2 * 60 * 1000);
            config.preloadSizeThreshold = ((JSONObject) data).optLong("preloadSizeThreshold", 30 * 1024);
        }
        return config;
    }

    /**
     * Each getter looks the config up in ConfigCenter on every call, so a replaced config applies
     * without this class keeping a copy.
     */
    public static long getPreloadSizeThreshold() {
        return ConfigCenter.getInstance().get("videoPreloadConfig", VideoPreloadConfig.class).preloadSizeThreshold;
    }

    static boolean isPreloadAllowed() {
        VideoPreloadConfig config = ConfigCenter.getInstance().get("videoPreloadConfig", VideoPreloadConfig.class);
        // WiFi is added before the check, so WiFi is allowed whenever enabled is true, even if
        // "net" leaves it out.
        config.networks.add(NetworkUtil.NetworkState.WIFI.getName());
        String currentNet = NetworkUtil.getNetworkState(EnvironmentSettings.getContext()).getName();
        return config.enabled && config.networks.contains(currentNet);
    }

    static long getPreloadLength() {
        return ConfigCenter.getInstance().get("videoPreloadConfig", VideoPreloadConfig.class).preloadLength;
    }

    static long getPreloadTimeOut() {
        return ConfigCenter.getInstance().get("videoPreloadConfig", VideoPreloadConfig.class).preloadTimeOut;
    }
}
