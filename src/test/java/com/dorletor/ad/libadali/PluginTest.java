/*
 * Robolectric tests that run the plug-in's init, interstitial, video and splash entry points in
 * one activity and check the ordered callbacks they deliver. setUp starts the local ad server,
 * writes the plug-in's keys into the application meta-data, builds a resumed activity and only
 * then calls InitAd.onInit. tearDown uninitialises the SDK and stops the server, so each test
 * begins with a fresh SDK. Every listener callback appends a word to heard, and each test compares
 * that list with the exact expected sequence. Main-thread work runs when a test idles the
 * Robolectric main looper, and background results are waited for by polling with Await.until.
 */
package com.dorletor.ad.libadali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import cn.alletia.nga.Await;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.core.Urls;
import cn.alletia.nga.device.SdkManager;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import zygame.ipk.ad.AdListener;
import zygame.ipk.general.RUtils;

/**
 * Each job of the plug-in as the host runs it, against the ad-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    /**
     * Synchronized because the tests read it while polling for callbacks. Since each test compares
     * it by equality, any extra or reordered entry fails the test.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private AdServer server;
    private Activity activity;

    private final AdListener listener = new AdListener() {
        public void onShow() {
            heard.add("show");
        }

        public void onDataResuest() {
            heard.add("request");
        }

        public void onError(String msg) {
            heard.add("error " + msg);
        }

        public void onDismissed() {
            heard.add("dismissed");
        }

        public void onClick() {
            heard.add("click");
        }
    };

    @Before
    public void setUp() throws Exception {
        // The port is taken from Urls.SERVER, so the server listens where the SDK sends its
        // requests.
        server = AdServer.start(new URL(Urls.SERVER).getPort());
        Bundle metaData = new Bundle();
        metaData.putString("ALI_APPID", "app1");
        metaData.putInt("ALI_IKEY", 1001);
        metaData.putInt("ALI_V_ID", 1002);
        metaData.putInt("ALI_S_ID", 1003);
        metaData.putString("KENG_ACTIVITY", Activity.class.getName());
        // The plug-in reads these keys from the application meta-data. The first test checks that
        // the ALI_APPID value "app1" ends up as the SDK's app id.
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData = metaData;
        // setup() takes the activity through create, start and resume, so its window has the decor
        // view in which the ad views are looked up by tag.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RUtils.setContext(activity);
        // Runs last, after the meta-data and the RUtils context are in place.
        new InitAd().onInit();
    }

    @After
    public void tearDown() {
        NGASDKFactory.getNGASDK().uninit();
        server.stop();
    }

    private void closeAd() {
        // Clicks the Close button of the full-screen ad. findViewWithTag gives null when no such
        // view is shown, so the call then fails the test with a NullPointerException.
        activity.getWindow().getDecorView().findViewWithTag("nga_close").performClick();
    }

    @Test
    public void initAdRunsTheSdkWithTheAppIdOfTheMetaData() {
        assertTrue(SdkManager.getInstance().isRunning());
        assertEquals("app1", SdkManager.getInstance().getAppId());
    }

    @Test
    public void aliAdShowsTheAdThatAnEarlierShowLoaded() throws Exception {
        final ALiAd ad = new ALiAd(activity, listener);
        // Runs whatever has been posted to the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.show());
        // Only one "show" is expected, so the first call is taken to load the interstitial. The
        // second call, made once insertController has been set, displays it.
        Await.until(() -> ad.insertController != null);
        ad.show();
        closeAd();
        assertEquals(Arrays.asList("request", "request", "show", "dismissed"), heard);
    }

    @Test
    public void sdkVideoShowsOnceReadyAndRewardsOnClose() throws Exception {
        SDKVideo video = new SDKVideo(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until some request to the server mentions load_ad_success. The looper is then
        // idled again, so the main-thread callbacks that follow the load run before show is
        // called.
        Await.until(() -> server.hits().toString().contains("load_ad_success"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.show());
        assertFalse(video.show()); // the shown ad is not shown again before the next one is ready
        closeAd();
        assertEquals(Arrays.asList("request", "show", "request", "request", "dismissed"), heard);
        // The reward is checked through the VideoAdService log, not through a listener callback.
        assertTrue(ShadowLog.getLogsForTag("VideoAdService").toString().contains("reward granted"));
    }

    @Test
    public void startAliAdShowsTheSplashUntilItsTicksEnd() throws Exception {
        new StartAliAd().start(listener);
        Await.until(() -> heard.contains("show"));
        assertNotNull(activity.getWindow().getDecorView().findViewWithTag("nga_ad"));
        // Advances main-looper time by 4 s. This passes the 3000 ms countdown in PlainAdFactory,
        // which ticks every 1000 ms and at zero removes the view and calls onCloseAd.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList("request", "show", "dismissed"), heard);
        assertEquals(null, activity.getWindow().getDecorView().findViewWithTag("nga_ad"));
    }
}
