/* Stand-in for the base library's thread utilities: runs work on a shared pool of daemon threads. */
package cn.ninegame.library.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ThreadUtils-background");
        thread.setDaemon(true);
        return thread;
    });

    public static void runInBackgroundThread(Runnable r) {
        BACKGROUND.execute(r);
    }
}
