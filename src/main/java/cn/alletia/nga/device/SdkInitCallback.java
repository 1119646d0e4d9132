/*
 * Continues an ad load once SdkManager initialization settles. On success it checks the position
 * id, builds the JSON request body and posts it with an AdRequestCallback that passes the load
 * callback on. On failure it reports an init error to the ad listener.
 */
package cn.alletia.nga.device;

import org.json.JSONException;
import org.json.JSONObject;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.ad.PositionChecker;
import cn.alletia.nga.core.Urls;
import cn.alletia.nga.network.HttpClient;
import cn.alletia.nga.properties.NGAProperties;

final class SdkInitCallback implements NGASDK.InitCallback {
    private NGAProperties properties;
    private LoadCallback callback;
    private NGASDKImpl adSdk;

    SdkInitCallback(NGASDKImpl ngaSdk, NGAProperties properties, LoadCallback loadCallback) {
        this.adSdk = ngaSdk;
        this.properties = properties;
        this.callback = loadCallback;
    }

    @Override
    public final void success() {
        if (PositionChecker.isInvalid(properties.getPositionId())) {
            properties.getListener().onErrorAd(10002, "Receive Ad Failed");
            return;
        }
        // 请求广告数据
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("appId", properties.getAppId());
            requestData.put("posId", properties.getPositionId());
            requestData.put("adType", AdData.resolveType(properties, null));
            requestData.put("adCount", 3);
        } catch (JSONException e) {
            NGASDKImpl.logger.d(e.getMessage());
        }
        // The listener hears of the request before the post, even when the request later fails.
        properties.getListener().onRequestAd();
        HttpClient.post(Urls.AD_REQUEST_URL, requestData, new AdRequestCallback(adSdk, callback, properties));
    }

    @Override
    public final void fail(Throwable throwable) {
        NGASDKImpl.logger.d("Fail to init SdkManager throwable=" + throwable.getMessage());
        properties.getListener().onErrorAd(10001, "Init SDK Failed");
    }
}
