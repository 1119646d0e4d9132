/*
 * Turns the outcome of one ad load into a stats event and, on failure, into an error for the ad's
 * listener. It is the LoadCallback that the load flow hands to both the request callback and the
 * generate task.
 */
package cn.alletia.nga.device;

import android.text.TextUtils;

import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.stat.event.EventReporter;

import java.util.HashMap;
import java.util.Map;

final class AdLoadListener implements LoadCallback {
    private NGAProperties properties;

    AdLoadListener(NGASDKImpl ngaSdk, NGAProperties properties) {
        this.properties = properties;
    }

    @Override
    public final void onSuccess() {
        EventReporter.getInstance().report(properties, "load_ad_success", null);
    }

    @Override
    public final void onFailure(Throwable throwable) {
        // The default text is kept when the throwable's message is empty, so the listener and the
        // event extra always get a non-empty reason.
        String msg = "Load Ad Failed";
        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
            msg = throwable.getMessage();
        }
        NGASDKImpl.logger.d("loadAd throwable=" + throwable.getMessage());
        Map<String, Object> mapExtras = new HashMap<String, Object>();
        // The extra joins the code passed to onErrorAd with the reason, so a message "timeout"
        // gives "10003_timeout".
        mapExtras.put("extra", "10003_" + msg);
        EventReporter.getInstance().report(properties, "load_ad_fail", mapExtras);
        properties.getListener().onErrorAd(10003, msg);
    }
}
