/*
 * Turns an ad load into one stat event JSON and sends it. report pulls StatsManager, DeviceInfo
 * and SystemInfo from the SdkManager singleton. It fills the event from the NGAProperties, the
 * AdData derived from them, any extras and the device, then calls StatsManager.send.
 */
package cn.alletia.nga.stat.event;

import cn.ninegame.library.logger.core.Logger;
import cn.alletia.nga.core.StatsManager;
import cn.alletia.nga.device.AdData;
import cn.alletia.nga.device.DeviceInfo;
import cn.alletia.nga.device.SdkManager;
import cn.alletia.nga.device.SystemInfo;
import cn.alletia.nga.properties.NGAProperties;

import java.util.Map;

import org.json.JSONObject;

/**
 * Builds one stat event from an ad load and the device, and hands it to SdkManager's StatsManager.
 */
public final class EventReporter {
    private static final Logger log = Logger.getLogger(EventReporter.class.getName());
    private static final EventReporter INSTANCE = new EventReporter();

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Dropped when the SDK has been released and so has no StatsManager.
     */
    public void report(NGAProperties properties, String event, Map<String, Object> extras) {
        SdkManager manager = SdkManager.getInstance();
        StatsManager stats = manager.getStatsManager();
        // This is checked first, so nothing is built when there is no StatsManager.
        if (stats == null) {
            return;
        }
        try {
            AdData adData = AdData.fromProperties(properties);
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("appId", properties.getAppId());
            json.put("posId", properties.getPositionId());
            json.put("adType", AdData.resolveType(properties, adData.getType()));
            json.put("bid", adData.getBid());
            json.put("impId", adData.getImpId());
            // Extras are written after the fixed keys and replace any with the same name, so an
            // extra posId overrides the properties' one.
            if (extras != null) {
                for (Map.Entry<String, Object> extra : extras.entrySet()) {
                    json.put(extra.getKey(), extra.getValue());
                }
            }
            DeviceInfo device = manager.getDeviceInfo();
            SystemInfo system = manager.getSystemInfo();
            // Device keys come after extras, so they in turn win on a clash. Without DeviceInfo
            // they are left out.
            if (device != null) {
                json.put("utdid", device.getUtdid());
                json.put("uniqueId", device.getUniqueId());
                json.put("androidId", device.getAndroidId());
                json.put("net", device.getNetworkState().getName());
                json.put("carrier", device.getCarrier().name());
                json.put("screen", device.getScreenWidth() + "x" + device.getScreenHeight());
                json.put("orientation", device.getOrientation());
            }
            if (system != null) {
                json.put("pkg", system.getPackageName());
            }
            // OS name and version are always added, even when device and system info are missing.
            json.put("os", SystemInfo.getOsName());
            json.put("osVersion", SystemInfo.getOsVersion());
            stats.send(json);
        } catch (Exception e) {
            // Any failure while building, such as a getter that throws, is logged and the event is
            // not sent.
            log.error(e);
        }
    }
}
