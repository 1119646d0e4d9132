/*
 * Stand-in for the host game SDK's base ad class: keeps context and listener, then posts onInit() to the
 * main looper, so it runs once the object is built, on the UI thread, as a host that builds its ads and
 * then initialises them there.
 */
package zygame.ipk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Ad {
    protected Context mContext;
    protected AdListener mAdListener;

    public Ad(Context context) {
        this(context, null);
    }

    public Ad(Context context, AdListener adListener) {
        mContext = context;
        mAdListener = adListener;
        new Handler(Looper.getMainLooper()).post(this::onInit);
    }

    protected abstract void onInit();

    public abstract void destroy();

    public abstract boolean show();
}
