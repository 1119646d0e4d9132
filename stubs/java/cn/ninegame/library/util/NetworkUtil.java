/* Stand-in for the base library's network utility: classifies the active connection. */
package cn.ninegame.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    public enum NetworkState {
        WIFI("wifi"), NET_2G("2g"), NET_3G("3g"), NET_4G("4g"), UNKNOWN("unknown");

        private final String mName;

        NetworkState(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    public static NetworkState getNetworkState(Context context) {
        if (context == null) {
            return NetworkState.UNKNOWN;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkState.UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkState.WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkState.UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkState.NET_4G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkState.NET_2G;
            default:
                return NetworkState.NET_3G;
        }
    }
}
