/* Stand-in for the base library's task priority constants (higher runs first). */
package cn.ninegame.library.task.core;

public class TaskPriority {
    public static final int LOW = 0;
    public static final int NORMAL = 5;
    public static final int HIGH = 10;
}
