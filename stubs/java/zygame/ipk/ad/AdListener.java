/* Stand-in for the host game SDK's ad listener: callbacks the plug-in reports ad events to. */
package zygame.ipk.ad;

public interface AdListener {
    void onShow();

    void onDataResuest();

    void onError(String msg);

    void onDismissed();

    void onClick();
}
