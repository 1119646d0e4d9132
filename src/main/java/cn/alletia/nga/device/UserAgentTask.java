package cn.alletia.nga.device;

import android.content.Context;
import android.webkit.WebView;

import cn.ninegame.library.task.core.PriorityTask;

/**
 * Builds a WebView on the executor to read its user agent and hands that string to the callback,
 * passing null instead when building or reading fails. The DeviceInfo argument is not stored.
 */
final class UserAgentTask extends PriorityTask {

    private DeviceInfo.UserAgentCallback callback;
    private Context context;

    UserAgentTask(DeviceInfo deviceInfo, int taskPriority, DeviceInfo.UserAgentCallback userAgentCallback, Context ctx) {
        super(taskPriority);
        this.callback = userAgentCallback;
        this.context = ctx;
    }

    @Override
    public final void run() {
        try {
            callback.onUserAgent(new WebView(context).getSettings().getUserAgentString());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onUserAgent(null);
        }
    }
}
