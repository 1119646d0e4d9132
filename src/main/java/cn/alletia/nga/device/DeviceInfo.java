/*
 * Gathers device and network facts. The constructor reads screen size in pixels and scaled units
 * once, seeds the location and starts fetching the user agent. Identifiers, operator, orientation,
 * network state and IP address are read on demand, and several are cached in fields after a
 * successful read. Location comes either from the last known fix or later from a LocationTracker
 * that writes latitude and longitude back into this object. The user agent comes through a
 * UserAgentCallback, possibly from a background UserAgentTask, which is why those fields are
 * volatile. Many getters catch failures, log them and return an empty string, null or UNKNOWN.
 */
package cn.alletia.nga.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.ninegame.library.logger.core.Logger;
import cn.ninegame.library.task.TaskExecutor;
import cn.ninegame.library.task.core.TaskPriority;
import cn.ninegame.library.util.MacAddressUtil;
import cn.ninegame.library.util.NetworkUtil.NetworkState;
import cn.ninegame.library.util.UniqueIdUtil;
import cn.alletia.nga.util.HashUtil;

import com.ta.utdid2.device.UTDevice;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 获取设备信息,在创建的时候会获取大部分的字段，提供了 getUserAgent() 异步获取的字段
 */
public class DeviceInfo {
    private static final Logger log = Logger.getLogger(DeviceInfo.class.getName());

    /**
     * Package-private so LocationTracker can write them. They hold decimal degrees built by string
     * concatenation and stay null until a fix arrives.
     */
    volatile String longitude, latitude;
    private volatile float locationAccuracy = 0;
    private Context context;
    private String uniqueId;
    private String networkType;
    private String orientation;
    private int densityWidth, densityHeight;
    private int screenWidth, screenHeight;
    private String imei;
    private String imsi;
    private String androidId;
    private long sessionTime;
    private String networkOperator;
    /**
     * Written by callbacks, possibly on the task executor's thread, and read by getUserAgent.
     */
    volatile String userAgent;

    public DeviceInfo(Context context) {
        this.context = context;
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;

        // On SDK levels above CUPCAKE the size goes through scaleToDp, which may still return raw
        // pixels. On older levels it is raw pixels.
        densityWidth = (getSdkInt() > Build.VERSION_CODES.CUPCAKE) ? scaleToDp(metric.density, metric.widthPixels) : metric.widthPixels;
        densityHeight = (getSdkInt() > Build.VERSION_CODES.CUPCAKE) ? scaleToDp(metric.density, metric.heightPixels) : metric.heightPixels;
        // Any Throwable from location setup or the user agent fetch is swallowed by the empty
        // catch below, so construction does not fail. In that case userAgent is left for
        // getUserAgent to fill lazily.
        try {
            LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            // 已有定位或定位出错时跳过监听注册，继续获取 UserAgent
            findLocation:
            if (manager != null) {
                //获取定位服务
                Criteria c = new Criteria();
                //获得Criteria对象
                c.setAccuracy(Criteria.ACCURACY_COARSE);
                //设置定位精准度
                c.setAltitudeRequired(false);
                //设置是否要求海拔
                c.setBearingRequired(false);
                //设置是否要求方向
                c.setCostAllowed(true);
                //是否允许付费
                c.setPowerRequirement(Criteria.POWER_LOW);
                //设置低耗电
                LocationTracker locationListener = null;
                String provider = null;
                try {
                    // getBestProvider with enabledOnly true can give no provider. Any throw in
                    // this block, including from getLastKnownLocation, breaks out of findLocation,
                    // which skips listener registration but still fetches the user agent.
                    provider = manager.getBestProvider(c, true);
                    Location lastLocation = manager.getLastKnownLocation(provider);
                    if (lastLocation != null) {
                        latitude = "" + lastLocation.getLatitude();
                        longitude = "" + lastLocation.getLongitude();
                        locationAccuracy = lastLocation.getAccuracy();
                        // A cached fix is enough, so no updates are requested; breaking the
                        // labelled block goes straight to fetchUserAgent.
                        break findLocation;
                    }
                    locationListener = new LocationTracker(this, manager);
                } catch (Throwable throwable) {
                    break findLocation;
                }
                // Permissions are checked against SdkManager's context. Returning here when both
                // are denied also skips fetchUserAgent, so the user agent is then fetched only by
                // getUserAgent.
                if (ActivityCompat.checkSelfPermission(SdkManager.getInstance().getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(SdkManager.getInstance().getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Requests updates at least 2000 ms and 7000 m apart. The tracker unregisters
                // itself after its first fix when a location permission is granted.
                manager.requestLocationUpdates(provider, 2000, 7000, locationListener);
            }
            fetchUserAgent(this.context, new DefaultUserAgentCallback(this));
        } catch (Throwable e) {
        }
    }

    /**
     * An empty string means no fix has arrived yet.
     */
    public final String getLatitude() {
        if (latitude != null) {
            return latitude;
        } else {
            return "";
        }
    }

    public final String getLongitude() {
        if (longitude != null) {
            return longitude;
        } else {
            return "";
        }
    }

    /**
     * Lazy fallback. On API 17 and above the default user agent is read synchronously. Below that,
     * fetchUserAgent may answer only later through a background task, so this call can return null
     * and a later call sees the value.
     */
    public final String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgent = DefaultUserAgentCallback.getDefaultUserAgent(context);
            } else {
                fetchUserAgent(context, new WebViewUserAgentCallback(this));
            }
        }
        return userAgent;
    }

    /**
     * Tries three sources in turn, passing the first one that works to the callback: the platform
     * default user agent on API 17 and above, then a WebSettings built by reflection with a null
     * WebView, and finally an asynchronous UserAgentTask. Only the last source delivers after this
     * method returns.
     */
    private void fetchUserAgent(Context context, UserAgentCallback callback) {
        String defaultUserAgent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            defaultUserAgent = DefaultUserAgentCallback.getDefaultUserAgent(context);
        }
        if (!TextUtils.isEmpty(defaultUserAgent)) {
            callback.onUserAgent(DefaultUserAgentCallback.getDefaultUserAgent(context));
        } else {
            try {
                Constructor<WebSettings> construct = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                construct.setAccessible(true);
                try {
                    callback.onUserAgent(construct.newInstance(context, null).getUserAgentString());
                } finally {
                    // The accessible flag is reset in finally, even when newInstance throws.
                    construct.setAccessible(false);
                }
            } catch (Exception e) {
                // Any reflection failure, such as no matching constructor or a failed
                // instantiation, falls back to building a WebView on the task executor at NORMAL
                // priority.
                TaskExecutor.execute(new UserAgentTask(this, TaskPriority.NORMAL, callback, context));
            }
        }
    }

    /**
     * 获取设备IMEI信息;<br></br>
     * 返回null表示查询imei过程中出现异常;<br></br>
     * 返回空字符为没有IMEI<br></br>
     *
     * @return 设备IMEI
     */
    public final String getImei() {
        // Any successful read, even an empty one, is cached for good. An exception leaves imei
        // null, so the next call queries again.
        if (imei == null) {
            try {
                TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (TextUtils.isEmpty(telManager.getDeviceId())) {
                    imei = "";
                } else {
                    imei = telManager.getDeviceId().toLowerCase(Locale.US);
                }

            } catch (Exception e) {
                log.error(e);
            }
        }
        return imei;
    }

    /**
     * 获取设备IMSI信息
     * 返回null表示查询imsi过程中出现异常;<br></br>
     * 返回空字符为没有IMSI<br></br>
     *
     * @return 设备IMSI
     */
    public final String getImsi() {
        // Uses the same caching rule as getImei: a success is kept, and an exception leaves the
        // field null so the next call retries.
        if (imsi == null) {
            try {
                TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (TextUtils.isEmpty(telManager.getSubscriberId())) {
                    imsi = "";
                } else {
                    imsi = telManager.getSubscriberId().toLowerCase(Locale.US);
                }
            } catch (Exception e) {
                log.error(e);
            }
        }
        return imsi;
    }

    private static int getSdkInt() {
        // The fallback CUPCAKE disables the density scaling checks in the constructor, which
        // require a later version.
        int sdkInt = Build.VERSION_CODES.CUPCAKE;
        try {
            sdkInt  = Build.VERSION.SDK_INT;
        } catch (Exception e) {

        }
        return sdkInt;
    }

    public final String getUniqueId() {
        try {
            if (TextUtils.isEmpty(uniqueId)) {
                // Retried on each call while the cached value is null or empty. A failure is
                // logged and whatever value was held before is returned.
                uniqueId = UniqueIdUtil.getUniqueId(context);
            }
        } catch (Exception e) {
            log.error(e);
        }
        return uniqueId;
    }

    /**
     * 获取处理后的设备AndroidId;<br></br>
     * 查询AndroidId过程中出现异常时返回空字符;<br></br>
     * 没有AndroidId时以 emulator 代替<br></br>
     *
     * @return 设备AndroidId
     */
    public final String getAndroidId() {
        try {
            // Cached once hashing succeeds. An exception returns "" without caching, so the next
            // call tries again.
            if (androidId == null) {
                String ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                androidId = (ret == null) ? HashUtil.hash("emulator") : HashUtil.hash(ret);
            }
            return androidId;
        } catch (Exception e) {
            log.error(e);
        }
        return "";
    }

    public final int getDensityWidth() {
        return densityWidth;
    }

    public final int getDensityHeight() {
        return densityHeight;
    }

    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Recomputed on every call. For an orientation that is neither landscape nor portrait, it
     * returns the previous value, which is null before any match.
     */
    public final String getOrientation() {
        try {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = "l";
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                orientation = "p";
            }
        } catch (Exception e) {
            log.error(e);
            return "";
        }
        return orientation;
    }

    public final String getNetworkOperator() {
        try {
            // Re-queried while the cached value is empty, so an operator that is missing at first
            // can be picked up later.
            if (TextUtils.isEmpty(networkOperator)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                networkOperator = tm.getNetworkOperator();
            }
        } catch (Exception e) {
            log.error(e);
        }
        return networkOperator;
    }

    /**
     * Gives "ed" for mobile, "wi" for Wi-Fi and "unknow" for any other active network type. It
     * gives null when there is no active network or the lookup fails. In the code shown, only
     * getIpAddress uses it, to choose the Wi-Fi path.
     */
    private String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (null == activeNetwork) {
                return null;
            }
            int type = activeNetwork.getType();
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    networkType = "ed";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkType = "wi";
                    break;
                default:
                    networkType = "unknow";
                    break;
            }
        } catch (Exception e) {
            return null;
        }
        return networkType;
    }

    /**
     * Divides by density only when the application flags share a bit with 0x2004, and returns the
     * pixels unchanged otherwise. For example, 1080 px at density 3.0 gives 360.
     */
    private int scaleToDp(float scale, int px) {
        if ((context.getApplicationInfo().flags & 0x2004) != 0) {
            return (int) (px / scale);
        } else {
            return px;
        }
    }

    /**
     * Matches the operator code exactly. For example, "46001" gives UNICOM, while null or an
     * unlisted code such as "46011" gives UNKNOWN.
     */
    public final Carrier getCarrier() {
        try {
            String networkOperator = getNetworkOperator();
            if (networkOperator != null) {
                if ("46000".equals(networkOperator) || "46002".equals(networkOperator) || "46007".equals(networkOperator) || "46020".equals(networkOperator)) {
                    return Carrier.CMCC;
                } else if ("46001".equals(networkOperator) || "46006".equals(networkOperator)) {
                    return Carrier.UNICOM;
                } else if ("46003".equals(networkOperator) || "46005".equals(networkOperator)) {
                    return Carrier.TELECOM;
                }
            }
            return Carrier.UNKNOWN;
        } catch (Exception e) {
            log.error(e);
        }
        return Carrier.UNKNOWN;
    }

    /**
     * Only a connected active network is classified, and Wi-Fi is checked first. Mobile networks
     * are graded by subtype constant. Unlisted subtypes fall back to the subtype name, so "WCDMA"
     * gives NET_3G. This method does not catch exceptions, so a failure propagates to the caller.
     */
    public final NetworkState getNetworkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkState.WIFI;
            }
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subType = activeNetInfo.getSubtypeName();
                switch (activeNetInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkState.NET_2G;

                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return NetworkState.NET_3G;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkState.NET_4G;

                    default:
                        if (subType.equalsIgnoreCase("TD-SCDMA") || subType.equalsIgnoreCase("WCDMA") || subType.equalsIgnoreCase("CDMA2000")) {
                            return NetworkState.NET_3G;
                        } else {
                            return NetworkState.UNKNOWN;
                        }
                }
            }
        }
        return NetworkState.UNKNOWN;
    }

    public final String getIpAddress() {
        // On Wi-Fi the address comes from WifiInfo as an int and is formatted to dotted form.
        // Otherwise every interface is scanned.
        if ("wi".equals(getNetworkType())) {
            WifiManager wifimanager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifimanager.getConnectionInfo();
            return Formatter.formatIpAddress(wifiinfo.getIpAddress());
        } else {
            String ip = "";
            /* 非wifi情况下 */
            try {
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface intf = en.nextElement();
                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            // The first non-loopback address is taken, then replaced while the
                            // held value contains ':', so an IPv4 address found later wins over
                            // IPv6 and is then kept. A zone suffix is cut off, so "fe80::1%wlan0"
                            // becomes "fe80::1".
                            if ((ip.isEmpty()) || ip.contains(":")) {
                                ip = inetAddress.getHostAddress();
                                if (ip.contains("%")) {
                                    ip = ip.substring(0, ip.indexOf("%"));
                                }
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                log.error(e);
                // Resets ip so a partial scan result is not returned after a failure.
                ip = "";
            }
            return ip;
        }
    }

    public final String getMacAddress() {
        try {
            return MacAddressUtil.getMacAddress(context);
        } catch (Exception e) {
            log.error(e);
            return "";
        }
    }

    public final long getSessionTime() {
        return sessionTime;
    }

    public final void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    /**
     * Failures are swallowed without logging and give "".
     */
    public final String getUtdid() {
        String utdid = "";
        try {
            utdid = UTDevice.getUtdid(context);
        } catch (Exception e) {
        }
        return utdid;
    }

    public interface UserAgentCallback {
        void onUserAgent(String userAgent);
    }

    /**
     * Returns 1 when the screen size class is LARGE or above, 0 when it is smaller, and 0 on any
     * error.
     */
    public static int isLargeScreen(Context context) {
        try {
            return (((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? 1 : 0);
        } catch (Exception e) {
            log.error(e);
            return 0;
        }
    }

}
