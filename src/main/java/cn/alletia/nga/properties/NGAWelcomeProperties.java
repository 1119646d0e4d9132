/*
 * Properties for a welcome (splash) load: a container to draw into and an NGAWelcomeListener that
 * hears its ticks.
 */
package cn.alletia.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGAWelcomeProperties extends NGAProperties<NGAWelcomeListener> {
    public NGAWelcomeProperties(Activity activity, String appId, String positionId, ViewGroup container) {
        super(activity, appId, positionId, container);
    }
}
