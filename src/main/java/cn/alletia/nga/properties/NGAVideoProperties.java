/*
 * Properties for a video load: no container, and events go to an NGAVideoListener.
 */
package cn.alletia.nga.properties;

import android.app.Activity;

public class NGAVideoProperties extends NGAProperties<NGAVideoListener> {
    public NGAVideoProperties(Activity activity, String appId, String positionId) {
        super(activity, appId, positionId);
    }
}
