/* Stand-in for the host game SDK's base ad class: keeps context and listener, then calls onInit(). */
package zygame.ipk.ad;

import android.content.Context;

public abstract class Ad {
    protected Context mContext;
    protected AdListener mAdListener;

    public Ad(Context context) {
        this(context, null);
    }

    public Ad(Context context, AdListener adListener) {
        mContext = context;
        mAdListener = adListener;
        onInit();
    }

    protected abstract void onInit();

    public abstract void destroy();

    public abstract boolean show();
}
