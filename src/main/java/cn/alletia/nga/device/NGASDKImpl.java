/*
 * Public entry point of the SDK: init stores the application and starts SdkManager only in the
 * main process. loadAd validates the request, then runs it through SdkManager initialization
 * before fetching. loadAd passes the application saved by init, so a load before init or after
 * uninit reaches SdkManager with a null application and fails there with a parameter error.
 */
package cn.alletia.nga.device;

import android.app.Application;
import android.text.TextUtils;

import cn.ninegame.library.env.Environment;
import cn.ninegame.library.logger.core.Logger;
import cn.alletia.nga.NGASDK;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.util.ProcessUtils;

import java.util.HashMap;
import java.util.Map;

public class NGASDKImpl implements NGASDK {

    /**
     * Package-visible and static, so the load and callback classes log through it. setDebugMode
     * replaces it after changing the log levels.
     */
    static Logger logger = Logger.getLogger(NGASDKImpl.class.getName());

    private boolean debugMode = false;
    private Application application;

    @Override
    public void setDebugMode(boolean debug) {
        // Turning debug off only clears the flag; the TRACE levels set earlier stay in place.
        debugMode = debug;
        if (debug) {
            Map<String, String> logLevels = new HashMap<String, String>();
            logLevels.put("cn.ninegame.library", "TRACE");
            logLevels.put("cn.alletia.nga", "TRACE");
            Logger.setLogLevels(logLevels);
            logger = Logger.getLogger(NGASDKImpl.class.getName());
        }
    }

    @Override
    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public void init(Application application, String appId, InitCallback callback) {
        this.application = application;
        // 初始化Environment
        Environment.init(application);
        // 判断是否在主进程初始化
        if (!ProcessUtils.isMainProcess(application.getApplicationContext())) {
            logger.d("isMainProcess is false, init failed.");
            return;
        }
        SdkManager.getInstance().initialize(application, appId, callback);
    }

    @Override
    public void uninit() {
        application = null;
        Environment.release();
        SdkManager.getInstance().release();
    }

    @Override
    public <T extends NGAProperties> void loadAd(T ngaProperties) {
        if (ngaProperties.getActivity() == null || TextUtils.isEmpty(ngaProperties.getAppId()) || TextUtils.isEmpty(ngaProperties.getPositionId())) {
            // 参数错误
            ngaProperties.getListener().onErrorAd(10004, "parameter error");
            return;
        }
        // 上报事件以及异常
        AdLoadListener adLoadListener = new AdLoadListener(this, ngaProperties);
        // 初始化
        SdkInitCallback sdkInitCallback = new SdkInitCallback(this, ngaProperties, adLoadListener);
        // Each load calls initialize. When the SDK is already running, this goes straight to
        // SdkInitCallback.success, which sends the ad request.
        SdkManager.getInstance().initialize(application, ngaProperties.getAppId(), sdkInitCallback);
    }

}
