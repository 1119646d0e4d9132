/*
 * Reads the platform's default user agent, and as a callback writes a delivered user agent into
 * its owning DeviceInfo.
 */
package cn.alletia.nga.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class DefaultUserAgentCallback implements DeviceInfo.UserAgentCallback {

    private DeviceInfo owner;

    DefaultUserAgentCallback(DeviceInfo deviceInfo) {
        this.owner = deviceInfo;
    }

    @Override
    public final void onUserAgent(String userAgent) {
        this.owner.userAgent = userAgent;
    }

    /**
     * WebSettings.getDefaultUserAgent exists only from API 17, hence the TargetApi. Any failure
     * prints the stack and returns null, which callers treat as empty through TextUtils.isEmpty.
     */
    static String getDefaultUserAgent(Context context) {
        String defaultUserAgent;
        try {
            defaultUserAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            e.printStackTrace();
            defaultUserAgent = null;
        }
        return defaultUserAgent;
    }
}
