/*
 * Parses the video-playback network settings from JSON and answers whether playback is enabled on
 * the device's current network. parse builds a fresh instance from the JSON, while
 * isEnabledOnCurrentNetwork reads the instance registered under "videoNetConfig" in ConfigCenter.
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
 * 视频播放配置
 */
public final class VideoNetConfig implements ConfigParser {

    /**
     * Stays true only when parse gets something other than a JSONObject; otherwise it takes
     * "enable", which optBoolean reads as false when the key is absent.
     */
    private boolean enabled = true;

    private HashSet<String> networks = new HashSet<String>();

    @Override
    public Object parse(Object data) {
        VideoNetConfig config = new VideoNetConfig();
        if (data instanceof JSONObject) {
            config.enabled = ((JSONObject) data).optBoolean("enable");
            JSONArray netArr = ((JSONObject) data).optJSONArray("net");
            if (netArr != null) {
                for (int i = 0; i < netArr.length(); i++) {
                    config.networks.add(netArr.optString(i));
                }
            }
        }
        return config;
    }

    static boolean isEnabledOnCurrentNetwork() {
        VideoNetConfig config = ConfigCenter.getInstance().get("videoNetConfig", VideoNetConfig.class);
        // WiFi is added before the check, so WiFi passes whenever enabled is true, even if "net"
        // leaves it out.
        config.networks.add(NetworkUtil.NetworkState.WIFI.getName());
        String currentNet = NetworkUtil.getNetworkState(EnvironmentSettings.getContext()).getName();
        return config.enabled && config.networks.contains(currentNet);
    }
}
