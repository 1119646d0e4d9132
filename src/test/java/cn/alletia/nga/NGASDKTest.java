/*
 * Exercises the SDK facade under Robolectric against a local ad server started on the port of
 * Urls.SERVER. Both listeners append one short string per callback to a shared list, so each test
 * asserts the exact order of init and ad events; the insert listener also keeps the controller it
 * is handed. Each test gets a fresh activity and server, and tearDown uninitializes the SDK and
 * stops the server so init state does not carry into the next test.
 */
package cn.alletia.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;
import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.alletia.nga.core.Urls;
import cn.alletia.nga.device.SdkManager;
import cn.alletia.nga.properties.NGAInsertListener;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAdController;

import java.net.URL;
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

@RunWith(RobolectricTestRunner.class)
public class NGASDKTest {
    private final NGASDK sdk = NGASDKFactory.getNGASDK();
    /**
     * Synchronized because Await polls its size while asynchronous callbacks append to it.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private Application app;
    private Activity activity;
    private AdServer server;
    private NGAdController controller;

    private final NGASDK.InitCallback initCallback = new NGASDK.InitCallback() {
        @Override
        public void success() {
            calls.add("success");
        }

        @Override
        public void fail(Throwable throwable) {
            calls.add("fail " + throwable.getMessage());
        }
    };

    private final NGAInsertListener listener = new NGAInsertListener() {
        @Override
        public void onShowAd() {
            calls.add("show");
        }

        @Override
        public void onRequestAd() {
            calls.add("request");
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T adController) {
            controller = adController;
            calls.add("ready");
        }

        @Override
        public void onErrorAd(int code, String message) {
            calls.add(code + " " + message);
        }

        @Override
        public void onCloseAd() {
            calls.add("close");
        }

        @Override
        public void onClickAd() {
            calls.add("click");
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Listening on the port taken from Urls.SERVER lets the SDK's requests reach this server
        // without other setup.
        server = AdServer.start(new URL(Urls.SERVER).getPort());
    }

    @After
    public void tearDown() {
        sdk.uninit();
        server.stop();
    }

    /**
     * Builds insert properties for app "app1" at the given position with the recording listener; a
     * null activity is passed through unchanged.
     */
    private void load(Activity on, String positionId) {
        NGAInsertProperties properties = new NGAInsertProperties(on, "app1", positionId, null);
        properties.setListener(listener);
        sdk.loadAd(properties);
    }

    /**
     * Scans every request the server has recorded for one containing the text, which is how
     * tracking reports are checked.
     */
    private boolean serverGot(String text) {
        for (String hit : server.hits()) {
            if (hit.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initRejectsAnEmptyAppIdThenRunsAndAnswersASecondInit() {
        // An empty app id fails at once and leaves the manager stopped; each of the next two inits
        // reports success, the second while the SDK already runs.
        sdk.init(app, "", initCallback);
        assertFalse(SdkManager.getInstance().isRunning());
        sdk.init(app, "app1", initCallback);
        sdk.init(app, "app1", initCallback);
        assertEquals(Arrays.asList("fail parameter error.", "success", "success"), calls);
        assertTrue(SdkManager.getInstance().isRunning());
    }

    @Test
    public void loadAdReportsEachErrorPath() throws Exception {
        // Four error paths in order: no activity, no init yet, position "abc" after init, and a
        // position the server does not know; only the last reaches the request stage.
        load(null, "1001");
        load(activity, "1001");
        sdk.init(app, "app1", null);
        load(activity, "abc");
        load(activity, "9999");
        // Five entries are expected: the four errors plus the request event that precedes the
        // server's rejection.
        Await.until(() -> calls.size() == 5);
        assertEquals(Arrays.asList("10004 parameter error", "10001 Init SDK Failed", "10002 Receive Ad Failed",
                "request", "10003 LoadAdException`code=40400001`msg=unknown position"), calls);
        // The server-side rejection is also reported back as a load_ad_fail event, which arrives
        // later.
        Await.until(() -> serverGot("load_ad_fail"));
    }

    @Test
    public void insertAdFromTheServerIsReadyAndRecorded() throws Exception {
        sdk.init(app, "app1", null);
        load(activity, "1001");
        // Both the ready callback and the success report arrive asynchronously, so the wait covers
        // both.
        Await.until(() -> controller != null && serverGot("load_ad_success"));
        assertEquals(Arrays.asList("request", "ready"), calls);
        // The success report carries the position id as a JSON field.
        assertTrue(serverGot("\"posId\":\"1001\""));
    }

    @Test
    public void debugModeMakesTheDebugLinesAppear() throws Exception {
        // Loading before init fails either way; the init-failure line is logged at DEBUG only once
        // debug mode is on.
        load(activity, "1001");
        assertFalse(loggedFailToInit());
        sdk.setDebugMode(true);
        assertTrue(sdk.isDebugMode());
        load(activity, "1001");
        assertTrue(loggedFailToInit());
    }

    /**
     * True once any DEBUG-level log entry starts with the init-failure message.
     */
    private boolean loggedFailToInit() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.DEBUG && item.msg.startsWith("Fail to init SdkManager")) {
                return true;
            }
        }
        return false;
    }
}
