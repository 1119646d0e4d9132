package cn.alletia.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * What one ad load needs: where it shows, which app and position, and who hears of it.
 */
public abstract class NGAProperties<L extends NGAdListener> {
    private final Activity activity;
    private final String appId;
    private final String positionId;
    private final ViewGroup container;
    private L listener;
    private Object extraData;

    protected NGAProperties(Activity activity, String appId, String positionId) {
        this(activity, appId, positionId, null);
    }

    protected NGAProperties(Activity activity, String appId, String positionId, ViewGroup container) {
        this.activity = activity;
        this.appId = appId;
        this.positionId = positionId;
        this.container = container;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAppId() {
        return appId;
    }

    public String getPositionId() {
        return positionId;
    }

    /**
     * The view an ad that shows in place goes into; null for full-screen ads.
     */
    public ViewGroup getContainer() {
        return container;
    }

    public L getListener() {
        return listener;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }
}
