/*
 * run() repeats passes while a retry is pending. Each pass resets mRetryPending, clears requests
 * and runs a DownloadHeadTask over this task. It then either downloads each queued HttpRequest
 * through its Downloader or requires the DownloadSegments to be complete. Failures go through
 * retryOnError, which allows two retries in all, and otherwise to notifyError; mFinished keeps
 * error and success from both firing. The package-private fields, such as fileLength, rangeEnabled
 * and requests, are state this class shares with its nested classes and with its package.
 */
package cn.uc.downloadlib.logic;

import cn.uc.downloadlib.parameter.Constant;
import cn.uc.downloadlib.utils.ConnectionFactory;
import cn.uc.downloadlib.utils.HostUtil;
import cn.uc.downloadlib.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads one URL into one file on its own thread: the head task probes the server, then the
 * body is written whole (200) or range by range (206). The listener hears the end exactly once.
 */
public final class DownloadTask {
    /** Error code for failures that are not a DownloadException, e.g. I/O errors. */
    public static final int ERROR_GENERIC = 301;
    /**
     * Two retries over the task's whole life: the first two failures each schedule another pass
     * and the third is reported, so there are up to three passes.
     */
    private static final int MAX_RETRY_COUNT = 2;
    private static final int BUFFER_SIZE = 8192;

    public interface Listener {
        void onReceiveFileLength(int taskId, long length);

        void onSuccess(int taskId);

        void onError(int taskId, int errorCode, String message);
    }

    final int taskId;
    final File file;
    URL url;
    URL realUrl;
    String host;
    boolean rangeEnabled = true;
    final DownloadSegments segments;
    /**
     * -1 means the length is unknown; Downloader then skips its length check.
     */
    long fileLength = -1;
    long downloadedLength;
    final Listener listener;
    /**
     * The whole-body requests of the current pass. When this is null or empty, run() checks
     * segment completeness instead.
     */
    List<HttpRequest> requests;
    final Constant.CreateTaskMode createMode;
    final Stats stats = new Stats();
    final String statKey;
    /**
     * Only ever incremented, so retries are counted across all passes of the task.
     */
    private int mRetryCount;
    private boolean mRetryPending;
    /**
     * Set once an end has been reported; both notifyError and the success path check it.
     */
    private boolean mFinished;

    public DownloadTask(int taskId, String url, File file, int segmentSize,
            Constant.CreateTaskMode createMode, Listener listener) throws MalformedURLException {
        this.taskId = taskId;
        this.url = new URL(url);
        // The authority keeps the port when the URL has one. It is sent as the Host header when
        // the URL's host is an IP address.
        this.host = this.url.getAuthority();
        this.file = file;
        this.segments = new DownloadSegments(segmentSize);
        this.createMode = createMode;
        this.listener = listener;
        // For example, task 7 gets the key task7, and its counters become task7.ConnectCount and
        // so on.
        this.statKey = "task" + taskId;
    }

    /** For CONTINUE_TASK the caller restores the saved state here before start(). */
    public DownloadSegments getSegments() {
        return segments;
    }

    public void start() {
        // All work and every listener callback run on this thread, named after the task:
        // download-7 for task 7.
        new Thread(this::run, "download-" + taskId).start();
    }

    private void run() {
        // A fresh task starts from an empty file; a failed delete is only logged and the run goes
        // on.
        if (createMode == Constant.CreateTaskMode.NEW_TASK && file.exists() && !file.delete()) {
            Logger.debug("Download#DownloadTask - cannot delete old file " + file);
        }
        do {
            // Cleared first so only a retry scheduled during this pass repeats the loop.
            mRetryPending = false;
            if (requests != null) {
                requests.clear();
            }
            new DownloadHeadTask(this).run();
            // continue in a do-while jumps to the while test. A scheduled retry runs another pass,
            // and a head task that already finished ends the loop without onSuccess.
            if (mRetryPending || mFinished) {
                continue;
            }
            int responseCode = 0;
            try {
                if (requests != null && !requests.isEmpty()) {
                    for (HttpRequest r : requests) {
                        // Kept so a failure reports the status of the request that was being
                        // downloaded.
                        responseCode = r.responseCode;
                        r.downloader.download();
                    }
                } else if (!segments.isComplete()) {
                    throw new IOException("range download incomplete: " + segments.getSegmentsSnapshot());
                }
            } catch (Exception e) {
                Logger.error(e);
                // The server ignored Range, so a retry asks for the whole file again.
                if (requests != null && !requests.isEmpty()) {
                    setRangeEnabled(false);
                }
                // The error is reported only when no retry is left; a granted retry sets
                // mRetryPending and the loop runs again.
                if (!retryOnError(e)) {
                    notifyError(e, responseCode);
                }
            }
        } while (mRetryPending);
        // Reached once no retry is pending. If notifyError already ran, mFinished stops a second,
        // contradictory end.
        if (!mFinished) {
            mFinished = true;
            Logger.debug("Download#DownloadTask - success, bytes:" + downloadedLength);
            if (listener != null) {
                listener.onSuccess(taskId);
            }
        }
    }

    void setFileLength(long length) {
        fileLength = length;
    }

    void setDownloadedLength(long length) {
        downloadedLength = length;
    }

    void setRangeEnabled(boolean enabled) {
        rangeEnabled = enabled;
    }

    Downloader createDownloader(SingleDownloadListener l) {
        return new Downloader(l);
    }

    /** Schedules another run of the head task unless retries are used up or the error is final. */
    boolean retryOnError(Exception e) {
        // DownloadException codes 302 and 309 are never retried, whatever the count.
        if (e instanceof DownloadException) {
            int code = ((DownloadException) e).getCode();
            if (code == 302 || code == 309) {
                return false;
            }
        }
        // With MAX_RETRY_COUNT 2, counts 0 and 1 allow a retry and count 2 refuses.
        if (mRetryCount >= MAX_RETRY_COUNT) {
            return false;
        }
        mRetryCount++;
        mRetryPending = true;
        Logger.debug("Download#DownloadTask - retry " + mRetryCount + " after " + e);
        return true;
    }

    void notifyError(Exception e, int responseCode) {
        // A second error after an end was reported is dropped.
        if (mFinished) {
            return;
        }
        mFinished = true;
        // Errors that are not a DownloadException get ERROR_GENERIC (301). A null message reaches
        // the listener as the text "null".
        int code = e instanceof DownloadException ? ((DownloadException) e).getCode() : ERROR_GENERIC;
        Logger.debug("Download#DownloadTask - error " + code + ", responseCode:" + responseCode);
        if (listener != null) {
            listener.onError(taskId, code, String.valueOf(e.getMessage()));
        }
    }

    /** Counters per key and name, e.g. connects and redirects of a task. */
    static final class Stats {
        final Map<String, Long> counts = new HashMap<>();

        synchronized void increase(String key, String name, long delta, boolean add) {
            // Key and name join with a dot, as in task3.ConnectCount. With add false, or on first
            // use, the value is set to delta instead of added.
            String k = key + "." + name;
            Long old = counts.get(k);
            counts.put(k, add && old != null ? old + delta : delta);
        }
    }

    /** Reads the body of the single 200 request into the file from offset 0. */
    final class Downloader {
        private final SingleDownloadListener mListener;

        Downloader(SingleDownloadListener listener) {
            mListener = listener;
        }

        void download() throws IOException {
            long total = 0;
            // FileOutputStream truncates, so each attempt rewrites the file from offset 0.
            try (InputStream in = mListener.request.connection.getInputStream();
                    OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[BUFFER_SIZE];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    total += n;
                    mListener.onProgress(n);
                }
            } finally {
                // The connection is closed even when reading fails, so none outlives the attempt.
                mListener.request.closeConnection();
            }
            // A known length must match exactly: a fileLength of 1000 and a 600-byte body throws,
            // which sends the pass to retry.
            if (fileLength >= 0 && total != fileLength) {
                throw new IOException("body ended at " + total + " of " + fileLength);
            }
            // The listener hears the finish only after the length check passed.
            mListener.onFinish(total);
        }
    }

    final class HttpRequest {
        HttpURLConnection connection;
        int responseCode;
        Downloader downloader;

        void setupHeaders(HttpURLConnection c) {
            // Asks for unencoded bytes so counts and offsets match the file on disk.
            c.setRequestProperty("Accept-Encoding", "identity");
            c.setRequestProperty("User-Agent", "downloadlib");
        }

        /** HTML pages are error or login pages, not the file; a missing type is accepted. */
        boolean isValidContentType(String type) {
            // Case and leading spaces are ignored: " Text/HTML; charset=utf-8" is rejected.
            return type == null || !type.trim().toLowerCase().startsWith("text/html");
        }

        /** The total from "Content-Range: bytes 0-1/TOTAL". */
        long getRangeContentLength() throws DownloadException {
            String range = connection.getHeaderField("Content-Range");
            // "bytes 0-1/5000" has its last slash before 5000, which is parsed. A missing header
            // or a non-number total ends as code 300.
            int slash = range == null ? -1 : range.lastIndexOf('/');
            try {
                return Long.parseLong(range.substring(slash + 1).trim());
            } catch (RuntimeException e) {
                throw new DownloadException(300, "bad Content-Range:" + range);
            }
        }

        void addReceived(long n) {
            downloadedLength += n;
        }

        /** Fetches every range still missing; a failed range goes back to pending. */
        void startRangeDownload() throws Exception {
            // Closes the probe connection before a new connection is opened for each range.
            closeConnection();
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                // Sizing the file to fileLength up front lets each range be written at its own
                // offset in any order.
                raf.setLength(fileLength);
            }
            Segment seg;
            // Loops until takeSegment returns null; a failed range ends the whole call by
            // rethrowing.
            while ((seg = segments.takeSegment()) != null) {
                Segment cur = new Segment(seg);
                Logger.debug("Download#DownloadTask - range " + cur);
                try {
                    connection = (HttpURLConnection) ConnectionFactory.openConnection(url);
                    stats.increase(statKey, "ConnectCount", 1, true);
                    if (HostUtil.isIpAddress(url.getHost())) {
                        connection.setRequestProperty("Host", host);
                    }
                    setupHeaders(connection);
                    // Segment ends are exclusive and HTTP ranges inclusive, so [0, 65536) is asked
                    // for as bytes=0-65535.
                    connection.setRequestProperty("Range", "bytes=" + cur.start + "-" + (cur.end - 1));
                    responseCode = connection.getResponseCode();
                    // Any status other than 206 is an error with code 300, which retryOnError may
                    // retry.
                    if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                        throw new DownloadException(300, "wrong response code:" + responseCode);
                    }
                    try (InputStream in = connection.getInputStream();
                            RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                        raf.seek(cur.start);
                        byte[] buf = new byte[BUFFER_SIZE];
                        int n;
                        while (cur.getLength() > 0
                                && (n = in.read(buf, 0, (int) Math.min(buf.length, cur.getLength()))) > 0) {
                            raf.write(buf, 0, n);
                            // Drops the written bytes off the front of the waiting range.
                            segments.removeFromWaiting(new Segment(cur.start, cur.start + n));
                            cur.skip(n);
                            addReceived(n);
                        }
                    }
                    // A body that stops before the range end is an error even without an
                    // exception.
                    if (cur.getLength() > 0) {
                        throw new IOException("range ended early at " + cur.start);
                    }
                } catch (Exception e) {
                    // cur has been skipped past each written byte, so only the unwritten tail is
                    // recycled.
                    if (cur.getLength() > 0) {
                        segments.recycleSegment(cur);
                    }
                    throw e;
                } finally {
                    closeConnection();
                }
            }
        }

        void closeConnection() {
            // The null check lets this run again after the connection is already closed.
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
