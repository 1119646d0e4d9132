/*
 * Properties for a feed load; it has no container, so getContainer gives null.
 */
package cn.alletia.nga.properties;

import android.app.Activity;

public class NGAFeedProperties extends NGAProperties<NGAdListener> {
    public NGAFeedProperties(Activity activity, String appId, String positionId) {
        super(activity, appId, positionId);
    }
}
