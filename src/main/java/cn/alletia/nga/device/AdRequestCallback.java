/*
 * Handles the HTTP reply to an ad request. It checks the status and the JSON "state" block, stores
 * the parsed AdData on the properties, and picks an ad platform by bid. For a chosen platform it
 * looks up that platform's AdFactory among the SdkManager plugins and hands an AdGenerateTask to a
 * background thread, which later reports to the same LoadCallback. Each rejection ends in
 * callback.onFailure, from a bad HTTP status to no matching bid, and transport errors arrive
 * through onError.
 */
package cn.alletia.nga.device;

import android.text.TextUtils;

import cn.ninegame.library.thread.ThreadUtils;
import cn.alletia.nga.network.HttpCallback;
import cn.alletia.nga.network.response.HttpResponse;
import cn.alletia.nga.plugin.AdFactory;
import cn.alletia.nga.plugin.PluginManager;
import cn.alletia.nga.properties.NGAProperties;

import java.net.HttpURLConnection;

import org.json.JSONObject;

final class AdRequestCallback implements HttpCallback {

    private LoadCallback callback;
    private NGAProperties properties;
    private NGASDKImpl adSdk;

    AdRequestCallback(NGASDKImpl ngaSdk, LoadCallback loadCallback, NGAProperties properties) {
        this.adSdk = ngaSdk;
        this.callback = loadCallback;
        this.properties = properties;
    }

    @Override
    public final void onResponse(HttpResponse response) {
        // Declared outside the try so the outer catch can tell whether the state block was already
        // read. If it was, the catch reports the server's code instead of the raw parse exception.
        String code = null;
        String msg = null;
        try {
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK || response.getBody() == null) {
                // 无响应
                if (callback != null) {
                    // The HTTP status becomes the exception code, so a 500 reply is reported as
                    // code "500" with message "http_response_error".
                    callback.onFailure(new LoadAdException(String.valueOf(response.getStatusCode()), "http_response_error"));
                }
                return;
            }
            JSONObject json = new JSONObject(response.getBody());
            JSONObject stateJson = json.getJSONObject("state");
            code = stateJson.getString("code");
            msg = stateJson.getString("msg");
            if (!"20000000".equals(code)) {
                // 广告服务返回错误码
                if (callback != null) {
                    callback.onFailure(new LoadAdException(code, msg));
                }
                return;
            }
            // 广告服务返回正确
            AdData adData = new AdData(properties);
            // 解析响应
            adData.setResponse(json);
            // The data is attached before platform selection because AdGenerateTask receives only
            // the properties and the factory.
            properties.setExtraData(adData);
            // 根据广告数据选择广告平台
            if (adData.selectBid(AdData.AdSource.TIT)) {
                // TIT 的广告
                try {
                    // getPlugins() returns null after SdkManager.release. A release that races
                    // this reply therefore throws here and ends in the catch below as a failure.
                    AdFactory adPlugin = SdkManager.getInstance().getPlugins().getFactory(PluginManager.PLATFORM_TIT);
                    if (adPlugin == null) {
                        throw new IllegalArgumentException("factory == null, platformName=" + PluginManager.PLATFORM_TIT);
                    }
                    // 子线程生成广告
                    ThreadUtils.runInBackgroundThread(new AdGenerateTask(adSdk, properties, adPlugin, callback));
                } catch (Throwable e) {
                    NGASDKImpl.logger.d(e.getMessage());
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            } else if (adData.selectBid(AdData.AdSource.GDT)) {
                // GDT 的广告
                try {
                    AdFactory adPlugin = SdkManager.getInstance().getPlugins().getFactory(PluginManager.PLATFORM_GDT);
                    if (adPlugin == null) {
                        throw new IllegalArgumentException("factory == null, platformName=" + PluginManager.PLATFORM_GDT);
                    }
                    // 子线程生成广告
                    ThreadUtils.runInBackgroundThread(new AdGenerateTask(adSdk, properties, adPlugin, callback));
                } catch (Throwable e) {
                    NGASDKImpl.logger.d(e.getMessage());
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            } else {
                // 没有匹配的广告平台
                if (callback != null) {
                    // The code here is the success code, so this failure carries it and the
                    // server's msg even though no platform matched.
                    callback.onFailure(new LoadAdException(code, msg));
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(TextUtils.isEmpty(code) ? e : new LoadAdException(code, msg));
            }
        }
    }

    @Override
    public final void onError(Exception e) {
        NGASDKImpl.logger.d(e.getMessage());
        if (callback != null) {
            callback.onFailure(e);
        }
    }
}
