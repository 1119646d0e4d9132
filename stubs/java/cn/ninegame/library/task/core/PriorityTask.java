/* Stand-in for the base library's prioritised task: a Runnable carrying a priority. */
package cn.ninegame.library.task.core;

public abstract class PriorityTask implements Runnable {
    private final int mPriority;

    public PriorityTask(int priority) {
        mPriority = priority;
    }

    public int getPriority() {
        return mPriority;
    }
}
