/*
 * Wraps the caller's init callback to keep SdkManager.status in step with the outcome. Success
 * moves it to RUNNING, and failure moves it back to UNINIT so a later initialize can start over.
 * Either way, the wrapped callback, if any, is told afterwards.
 */
package cn.alletia.nga.device;

import cn.alletia.nga.NGASDK;

final class SdkInitDelegate implements NGASDK.InitCallback {
    private NGASDK.InitCallback callback;
    private SdkManager sdkManager;

    SdkInitDelegate(SdkManager manager, NGASDK.InitCallback initCallback) {
        this.sdkManager = manager;
        this.callback = initCallback;
    }

    @Override
    public final void success() {
        if (sdkManager.status == SdkManager.SdkStatus.UNINIT) {
            // Released while init was pending: the runtime parameters are gone.
            fail(new IllegalStateException("sdk released"));
            return;
        }
        sdkManager.status = SdkManager.SdkStatus.RUNNING;
        if (callback != null) {
            callback.success();
        }
    }

    @Override
    public final void fail(Throwable throwable) {
        sdkManager.status = SdkManager.SdkStatus.UNINIT;
        if (callback != null) {
            callback.fail(throwable);
        }
    }
}
