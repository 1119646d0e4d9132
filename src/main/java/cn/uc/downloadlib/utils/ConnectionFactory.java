/*
 * Opens URL connections with a 15 s connect timeout, a 30 s read timeout and caching off; HTTP
 * ones also stop following redirects.
 */
package cn.uc.downloadlib.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class ConnectionFactory {
    /** Redirects are not followed here; the caller handles them. */
    public static URLConnection openConnection(URL url) throws IOException {
        URLConnection c = url.openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        c.setUseCaches(false);
        // Connections of other schemes skip this step.
        if (c instanceof HttpURLConnection) {
            ((HttpURLConnection) c).setInstanceFollowRedirects(false);
        }
        return c;
    }
}
