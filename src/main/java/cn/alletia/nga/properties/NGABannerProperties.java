/*
 * Properties for a banner load: a container the ad goes into and a plain NGAdListener.
 */
package cn.alletia.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGABannerProperties extends NGAProperties<NGAdListener> {
    public NGABannerProperties(Activity activity, String appId, String positionId, ViewGroup container) {
        super(activity, appId, positionId, container);
    }
}
