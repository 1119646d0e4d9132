/* Stand-in for the host game SDK's full-screen splash ad: adds a container filling the current Activity. */
package zygame.ipk.ad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import zygame.ipk.general.RUtils;

public class StartFullAd {
    protected ViewGroup mContainer;
    protected AdListener mAdListener;

    public Boolean start(AdListener listener) {
        mAdListener = listener;
        Activity activity = (Activity) RUtils.getContext();
        mContainer = new FrameLayout(activity);
        activity.addContentView(mContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }
}
