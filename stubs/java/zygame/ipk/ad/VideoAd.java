/* Stand-in for the host game SDK's base class of rewarded video ads. */
package zygame.ipk.ad;

import android.content.Context;

public abstract class VideoAd extends Ad {
    public VideoAd(Context context) {
        super(context);
    }

    public VideoAd(Context context, AdListener adListener) {
        super(context, adListener);
    }
}
