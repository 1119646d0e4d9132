/*
 * Checks DeviceInfo and SystemInfo against values planted in Robolectric shadows and system
 * properties. The network helper installs a connected active network of the given type and
 * subtype, and tearDown clears http.agent because SystemInfo derives the OS name and version from
 * it.
 */
package cn.alletia.nga.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.alletia.nga.util.HashUtil;
import cn.ninegame.library.util.NetworkUtil.NetworkState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        System.clearProperty("http.agent");
    }

    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-land-xhdpi")
    public void deviceInfoReadsTheDevice() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The test expects operator code 46001 to yield Carrier.UNICOM.
        shadowOf(tm).setNetworkOperator("46001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        DeviceInfo info = new DeviceInfo(app);

        assertEquals(app.getResources().getDisplayMetrics().widthPixels, info.getScreenWidth());
        assertEquals("l", info.getOrientation());
        assertEquals(Carrier.UNICOM, info.getCarrier());
        // The Android id is exposed only in hashed form.
        assertEquals(HashUtil.hash("abc"), info.getAndroidId());
        assertFalse(TextUtils.isEmpty(info.getUserAgent()));
        // A second DeviceInfo built from the same app yields the same unique id.
        assertEquals(info.getUniqueId(), new DeviceInfo(app).getUniqueId());
        // The same info object is queried after each network change, so the network state is read
        // on each call, not fixed at construction.
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(NetworkState.WIFI, info.getNetworkState());
        // An LTE subtype reports NET_4G and an EDGE subtype NET_2G.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(NetworkState.NET_4G, info.getNetworkState());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(NetworkState.NET_2G, info.getNetworkState());
    }

    @Test
    public void systemInfoTellsYunOsFromTheAgent() {
        SystemInfo info = new SystemInfo("ignored", app);
        assertEquals(app.getPackageName(), info.getPackageName());
        assertEquals("Android", SystemInfo.getOsName());
        // With no http.agent the version is empty; an agent without the OS token falls back to
        // Build.VERSION.RELEASE.
        assertEquals("", SystemInfo.getOsVersion());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android)");
        assertEquals(Build.VERSION.RELEASE, SystemInfo.getOsVersion());
        // An agent with an OS name and version token switches the reported name, and the version
        // keeps only major and minor, so 3.0.1 becomes 3.0; the bare token gives an empty version.
        System.setProperty("http.agent", "Mozilla/5.0 YunOS/3.0.1");
        assertEquals("YunOS", SystemInfo.getOsName());
        assertEquals("3.0", SystemInfo.getOsVersion());
        System.setProperty("http.agent", "YunOS");
        assertEquals("", SystemInfo.getOsVersion());
    }
}
