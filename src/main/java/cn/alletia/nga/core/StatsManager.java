/*
 * Posts each stat event JSON to STAT_URL through HttpClient, one request per send, and only logs
 * the outcome.
 */
package cn.alletia.nga.core;

import cn.ninegame.library.logger.core.Logger;
import cn.alletia.nga.network.HttpCallback;
import cn.alletia.nga.network.HttpClient;
import cn.alletia.nga.network.response.HttpResponse;

import org.json.JSONObject;

/**
 * Sends stat events to the server, one request each.
 */
public class StatsManager {
    private static final Logger log = Logger.getLogger(StatsManager.class.getName());

    public void send(final JSONObject event) {
        HttpClient.post(Urls.STAT_URL, event, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                // Any status lands here, error statuses included; nothing is retried and the
                // caller never hears back.
                log.debug("stat %s sent: %s", event.optString("event"), response.getStatusCode());
            }

            @Override
            public void onError(Exception e) {
                log.warn(e);
            }
        });
    }
}
