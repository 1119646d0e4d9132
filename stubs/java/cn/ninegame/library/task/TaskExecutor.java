/* Stand-in for the base library's task executor: one background daemon thread, highest priority first. */
package cn.ninegame.library.task;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cn.ninegame.library.task.core.PriorityTask;

public class TaskExecutor {
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(11,
                    Comparator.comparingInt((Runnable r) -> ((PriorityTask) r).getPriority()).reversed()),
            r -> {
                Thread thread = new Thread(r, "TaskExecutor");
                thread.setDaemon(true);
                return thread;
            });

    public static void execute(PriorityTask task) {
        EXECUTOR.execute(task);
    }
}
