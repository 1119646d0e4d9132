/*
 * Sends JSON POST requests off the calling thread. post hands a Runnable to ThreadUtils, and on
 * that thread execute opens the connection, writes the body and reads the answer with read. The
 * callback then gets onResponse with status and text, or onError with whatever was thrown.
 */
package cn.alletia.nga.network;

import cn.ninegame.library.thread.ThreadUtils;
import cn.alletia.nga.network.response.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts JSON in the background and hands the answer to the callback on that thread.
 */
public final class HttpClient {
    /**
     * Applied to both connecting and reading, so a stalled request fails after ten seconds per
     * step.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private HttpClient() {
    }

    /**
     * A null body posts nothing, as the tracking hits do.
     */
    public static void post(final String url, final JSONObject body, final HttpCallback callback) {
        ThreadUtils.runInBackgroundThread(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    response = execute(url, body);
                } catch (Exception e) {
                    // A null callback makes the request fire-and-forget.
                    if (callback != null) {
                        callback.onError(e);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
    }

    private static HttpResponse execute(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The output stream is opened and closed even with no body, so the request still goes
            // out as a POST with an empty body.
            OutputStream out = connection.getOutputStream();
            if (body != null) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            out.close();
            int status = connection.getResponseCode();
            // Statuses of 400 and up carry their text on the error stream; a missing stream gives
            // a null body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(status, in == null ? null : read(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Bytes gather first and decode once at the end, so a multi-byte UTF-8 character split
        // across two 4 KB reads stays whole.
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
