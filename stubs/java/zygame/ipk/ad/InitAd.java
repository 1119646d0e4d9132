/* Stand-in for the host game SDK's ad initialiser base class. */
package zygame.ipk.ad;

public abstract class InitAd {
    public abstract void onInit();
}
