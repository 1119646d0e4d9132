/* Stand-in for the host game SDK's video ad service: start notice and reward granting. */
package zygame.ipk.service;

import android.util.Log;

public class VideoAdService {
    private static final String TAG = "VideoAdService";
    private static int sRewardCount;

    public static void start() {
        Log.i(TAG, "service started");
    }

    public static void reward() {
        int total;
        synchronized (VideoAdService.class) {
            total = ++sRewardCount;
        }
        Log.i(TAG, "reward granted, total " + total);
    }
}
