/*
 * Fetches config sections from CONFIG_URL and stores each one in ConfigCenter. load posts {"pkg":
 * packageName} through HttpClient, and the answer arrives on HttpClient's background thread.
 * There, every top-level key of the body becomes one ConfigCenter entry before the optional
 * callback hears success or fail.
 */
package cn.alletia.nga.config;

import android.content.Context;

import cn.ninegame.library.config.ConfigCenter;
import cn.ninegame.library.logger.core.Logger;
import cn.alletia.nga.NGASDK;
import cn.alletia.nga.core.Urls;
import cn.alletia.nga.network.HttpCallback;
import cn.alletia.nga.network.HttpClient;
import cn.alletia.nga.network.response.HttpResponse;

import java.net.HttpURLConnection;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Fetches the config from the server in the background and hands each section to ConfigCenter.
 */
public final class ConfigLoader {
    private static final Logger log = Logger.getLogger(ConfigLoader.class.getName());
    private static final ConfigLoader INSTANCE = new ConfigLoader();

    private ConfigLoader() {
    }

    public static ConfigLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The callback, when given, hears success once the sections are in place.
     */
    public void load(Context context, final NGASDK.InitCallback callback) {
        JSONObject request = new JSONObject();
        // A failed put is only logged; the request is still posted.
        try {
            request.put("pkg", context.getPackageName());
        } catch (Exception e) {
            log.warn(e);
        }
        HttpClient.post(Urls.CONFIG_URL, request, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                try {
                    // A non-200 status or an answer with no body is thrown into the catch, so it
                    // takes the same path as bad JSON.
                    if (response.getStatusCode() != HttpURLConnection.HTTP_OK || response.getBody() == null) {
                        throw new IllegalStateException("config response " + response.getStatusCode());
                    }
                    JSONObject sections = new JSONObject(response.getBody());
                    Iterator<String> keys = sections.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // opt keeps nested values as they are: a body {"ad":{...},"stat":[...]}
                        // puts two entries and logs config loaded: 2.
                        ConfigCenter.getInstance().put(key, sections.opt(key));
                    }
                    log.debug("config loaded: %s", sections.length());
                } catch (Exception e) {
                    onError(e);
                    // Returning here means a failed load never also reports success.
                    return;
                }
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void onError(Exception e) {
                log.warn(e);
                if (callback != null) {
                    callback.fail(e);
                }
            }
        });
    }
}
