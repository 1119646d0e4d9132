package cn.alletia.nga;

import android.app.Application;

import cn.alletia.nga.properties.NGAProperties;

/**
 * The ad SDK as the plug-in sees it; NGASDKFactory hands out the one instance.
 */
public interface NGASDK {

    void init(Application application, String appId, InitCallback callback);

    void uninit();

    <T extends NGAProperties> void loadAd(T properties);

    void setDebugMode(boolean debug);

    boolean isDebugMode();

    interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }
}
