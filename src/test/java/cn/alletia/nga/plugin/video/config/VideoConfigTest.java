/*
 * Checks that video preload and network settings start from built-in defaults and switch to the
 * values the local ad server supplies once the SDK initializes. The config entry is cleared first
 * so the defaults show, then the test polls until the threshold changes before reading the rest.
 * Network-dependent answers are driven by swapping the shadow's active connection, and the finally
 * block uninitializes the SDK and stops the server even when an assertion fails.
 */
package cn.alletia.nga.plugin.video.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.alletia.nga.Await;
import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.core.Urls;
import cn.ninegame.library.config.ConfigCenter;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class VideoConfigTest {

    private static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void videoConfigsComeFromTheLoadedConfig() throws Exception {
        // With the entry cleared the getters fall back to defaults: a 30 KB threshold and a 3 MB
        // preload length.
        ConfigCenter.getInstance().put("videoPreloadConfig", null);
        assertEquals(30 * 1024, VideoPreloadConfig.getPreloadSizeThreshold());
        assertEquals(3 * 1024 * 1024, VideoPreloadConfig.getPreloadLength());

        AdServer server = AdServer.start(new URL(Urls.SERVER).getPort());
        NGASDK sdk = NGASDKFactory.getNGASDK();
        try {
            sdk.init(RuntimeEnvironment.getApplication(), "app1", null);
            // Config loading is asynchronous, so the test waits for the served threshold of 20480
            // before checking the other fields.
            Await.until(() -> VideoPreloadConfig.getPreloadSizeThreshold() == 20480);
            assertEquals(1048576, VideoPreloadConfig.getPreloadLength());
            assertEquals(60000, VideoPreloadConfig.getPreloadTimeOut());
            // On LTE video is enabled but preloading is refused; EDGE disables video; Wi-Fi allows
            // preloading.
            network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
            assertTrue(VideoNetConfig.isEnabledOnCurrentNetwork());
            assertFalse(VideoPreloadConfig.isPreloadAllowed());
            network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
            assertFalse(VideoNetConfig.isEnabledOnCurrentNetwork());
            network(ConnectivityManager.TYPE_WIFI, 0);
            assertTrue(VideoPreloadConfig.isPreloadAllowed());
        } finally {
            sdk.uninit();
            server.stop();
        }
    }
}
