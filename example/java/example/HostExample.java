/*
 * Runs an ad plug-in's jobs inside Robolectric against a local AdServer and prints what happens.
 * run() starts the server on the port of Urls.SERVER, puts the ALI_* ids and KENG_ACTIVITY into
 * the application's meta-data, builds an Activity, then drives InitAd, ALiAd, SDKVideo and
 * StartAliAd in that order. Each job gets a printer listener whose lines go into heard and to
 * stdout. await idles the main looper until a condition holds, then prints new plug-in log lines;
 * the condition can test heard, the KengSDK log or the server's hits.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.alletia.nga.core.Urls;
import com.dorletor.ad.libadali.ALiAd;
import com.dorletor.ad.libadali.InitAd;
import com.dorletor.ad.libadali.SDKVideo;
import com.dorletor.ad.libadali.StartAliAd;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import zygame.ipk.ad.AdListener;
import zygame.ipk.general.RUtils;

/**
 * The host's part, run under Robolectric: the ad server, the app's meta-data, the Activity, then
 * each job of the plug-in with a printing AdListener. Not a test: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Lines the listeners have said, which heard(String) polls for an exact match. It is cleared
     * before the video job so that ALiAd lines cannot satisfy a later wait.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Index of the first ShadowLog entry not yet looked at, so each plug-in log line prints once.
     */
    private int logsPrinted;
    private Activity activity;

    /** The game's Activity that KENG_ACTIVITY names; InitAd loads it by name. */
    public static class GameActivity extends Activity {
        static {
            System.out.println("[host] KENG_ACTIVITY class loaded: " + GameActivity.class.getName());
        }
    }

    /**
     * Every callback becomes one line prefixed with who: printer("ALiAd").onError("timeout")
     * records ALiAd onError("timeout").
     */
    private AdListener printer(final String who) {
        return new AdListener() {
            public void onShow() {
                say(who + " onShow");
            }

            public void onDataResuest() {
                say(who + " onDataResuest");
            }

            public void onError(String msg) {
                say(who + " onError(\"" + msg + "\")");
            }

            public void onDismissed() {
                say(who + " onDismissed");
            }

            public void onClick() {
                say(who + " onClick");
            }
        };
    }

    private void say(String line) {
        // Pending plug-in logs print first, so a log line appears before the callback it led to.
        printLogs();
        heard.add(line);
        System.out.println("[host] " + line);
    }

    /** Runs the main looper until the condition holds, then prints the plug-in's new log lines. */
    private void await(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline; if the condition never holds the loop just stops and the run goes
        // on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A short sleep and one more idle let work posted in reaction to the condition land before
        // the logs print; await(() -> true) does only this settling.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        printLogs();
    }

    private synchronized void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsPrinted < logs.size(); logsPrinted++) {
            ShadowLog.LogItem item = logs.get(logsPrinted);
            // Only these two tags are printed; other entries are skipped but still counted by
            // logsPrinted.
            if (item.tag.equals("KengSDK") || item.tag.equals("VideoAdService")) {
                System.out.println("[log " + item.tag + "] " + item.msg);
            }
        }
    }

    private void printScreen() {
        View ad = activity.getWindow().getDecorView().findViewWithTag("nga_ad");
        // The ad view must be a TextView. The class printed is that of the ad's grandparent, which
        // shows what container it was placed in.
        System.out.println("[host] on screen: " + (ad == null ? "nothing" : ((TextView) ad).getText()
                + ", in " + ad.getParent().getParent().getClass().getSimpleName()));
    }

    private Callable<Boolean> heard(final String line) {
        return () -> heard.contains(line);
    }

    private void tapAndClose() throws Exception {
        printScreen();
        View ad = activity.getWindow().getDecorView().findViewWithTag("nga_ad");
        long now = SystemClock.uptimeMillis();
        // A down at (120, 80) and an up at (126, 84) 90 ms later form one short tap on the ad.
        // After the tap, the view tagged nga_close is clicked.
        ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 80, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, 126, 84, 0));
        activity.getWindow().getDecorView().findViewWithTag("nga_close").performClick();
    }

    @Test
    public void run() throws Exception {
        // The server listens on the port of Urls.SERVER so the plug-in's requests reach it.
        final AdServer server = AdServer.start(new URL(Urls.SERVER).getPort());
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("ALI_APPID", "app-demo");
        metaData.putInt("ALI_IKEY", 1001);
        metaData.putInt("ALI_V_ID", 1002);
        metaData.putInt("ALI_S_ID", 1003);
        metaData.putString("KENG_ACTIVITY", GameActivity.class.getName());
        // The meta-data goes on the application info before any plug-in call.
        app.getApplicationInfo().metaData = metaData;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RUtils.setContext(activity);

        System.out.println("== InitAd.onInit()");
        new InitAd().onInit();
        await(() -> true);

        System.out.println("== ALiAd: show() loads, the next show() shows, a tap, a close");
        ALiAd insert = new ALiAd(activity, printer("ALiAd"));
        // Lets work that the constructor posted to the main looper run before show().
        shadowOf(Looper.getMainLooper()).idle();
        insert.show();
        await(() -> ShadowLog.getLogsForTag("KengSDK").toString().contains("Ali onReady"));
        insert.show();
        tapAndClose();
        await(() -> server.hits().toString().contains("event=close"));

        System.out.println("== SDKVideo: show() before an ad is ready, then once it is");
        heard.clear();
        SDKVideo video = new SDKVideo(activity, printer("SDKVideo"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[host] SDKVideo show() -> " + video.show());
        // Waits for the video request carrying posId 1002, the ALI_V_ID value.
        await(() -> server.hits().toString().contains("\"posId\":\"1002\""));
        System.out.println("[host] SDKVideo show() -> " + video.show());
        tapAndClose();
        await(heard("SDKVideo onDismissed"));

        System.out.println("== StartAliAd.start(): the splash in mContainer, its ticks, its end");
        new StartAliAd().start(printer("StartAliAd"));
        await(heard("StartAliAd onShow"));
        printScreen();
        // Advances the looper clock four seconds so the splash's delayed ticks and end run without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        await(heard("StartAliAd onDismissed"));

        System.out.println("== A splash position id that is not digits");
        // Changes the same Bundle that is the application's meta-data, so the new value is seen
        // without setting it again.
        metaData.putString("ALI_S_ID", "splash-1");
        new StartAliAd().start(printer("StartAliAd"));
        await(() -> true);
        server.stop();
    }
}
