/*
 * Probes a download URL to learn the file length and whether byte ranges work, then sets up the
 * owning DownloadTask. When ranges are enabled, it requests only bytes 0-1. A 206 reply starts a
 * range download that keeps saved progress. A 200 reply resets the segments and builds one
 * downloader for the whole file. Redirects and no-body replies loop back and try again, but every
 * attempt counts against DownloadConfig's maxRedirectCount. Any exception closes the connection
 * and goes to the task's retry logic before an error is reported.
 */
package cn.uc.downloadlib.logic;

import cn.uc.downloadlib.parameter.Constant;
import cn.uc.downloadlib.utils.ConnectionFactory;
import cn.uc.downloadlib.utils.HostUtil;
import cn.uc.downloadlib.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

final class DownloadHeadTask implements Runnable {
    private DownloadTask mDownloadTask;

    DownloadHeadTask(DownloadTask downloadTask) {
        this.mDownloadTask = downloadTask;
    }

    @Override
    public final void run() {
        // One HttpRequest bound to this DownloadTask is reused by every attempt; only its
        // connection and responseCode change, so the catch block closes the latest connection and
        // reports the last code.
        DownloadTask.HttpRequest request = mDownloadTask.new HttpRequest();

        try {
            Logger.debug("Download#DownloadTask - "
                    + "tryDownloadHttpHead called");
            int redirectCount = 0;
            // Redirects and range-less retries share this one counter; with maxRedirectCount at 5
            // the loop makes at most five requests before the exception below.
            while (redirectCount++ < DownloadConfig.getInstance().maxRedirectCount) {
                request.connection = (HttpURLConnection) ConnectionFactory.openConnection(mDownloadTask.url);
                mDownloadTask.stats.increase(mDownloadTask.statKey, "ConnectCount", 1, true);
                // When the URL host is a literal IP address, the task's host name is sent in the
                // Host header so the server still sees the name.
                if (HostUtil.isIpAddress(mDownloadTask.url.getHost())) {
                    request.connection.setRequestProperty("Host", mDownloadTask.host);
                }
                if (mDownloadTask.rangeEnabled) {
                    request.setupHeaders(request.connection);
                    // Asking for only bytes 0-1 probes range support cheaply: a 206 reply means
                    // ranges work, and a 200 means the whole body came back.
                    request.connection.setRequestProperty("Range", "bytes=0-1");
                } else {
                    request.setupHeaders(request.connection);
                }

                request.responseCode = request.connection.getResponseCode();
                Logger.debug("Download#DownloadTask - "
                        + "tryDownloadHttpHead called responseCode:" + request.responseCode);
                switch (request.responseCode) {
                // 200 means the server ignored the range or none was asked for, so one downloader
                // fetches the file from offset 0.
                case HttpURLConnection.HTTP_OK:
                    if (!request.isValidContentType(request.connection.getContentType())) {
                        throw new DownloadException(302, "wrong content type");
                    }
                    int contentLength = request.connection.getContentLength();
                    mDownloadTask.setFileLength(contentLength);
                    // A total already set in segments, as when resuming, must equal the new
                    // length; a zero total means nothing was saved, so any length is accepted.
                    if (mDownloadTask.segments.getTotalLength() != 0
                            && mDownloadTask.segments.getTotalLength() != mDownloadTask.fileLength) {
                        throw new DownloadException(
                                309, "saved file length is not match with content length");
                    }
                    // Reset drops saved offsets because a whole-body download cannot resume
                    // mid-file; it also clears the total, which is set again on the next line.
                    mDownloadTask.segments.reset();
                    mDownloadTask.segments.setTotalLength(mDownloadTask.fileLength);
                    Logger.debug("Download#DownloadTask - singleThreadDownload called");
                    mDownloadTask.setDownloadedLength(0);
                    if (mDownloadTask.listener != null) {
                        mDownloadTask.listener.onReceiveFileLength(mDownloadTask.taskId, mDownloadTask.fileLength);
                    }
                    // After this, requests holds just this one request.
                    if (mDownloadTask.requests == null) {
                        mDownloadTask.requests = new ArrayList(1);
                    } else {
                        mDownloadTask.requests.clear();
                    }
                    SingleDownloadListener listener = new SingleDownloadListener(request);
                    request.downloader = mDownloadTask.createDownloader(listener);
                    mDownloadTask.requests.add(request);
                    return;
                case HttpURLConnection.HTTP_PARTIAL:
                    if (!request.isValidContentType(request.connection.getContentType())) {
                        throw new DownloadException(302, "wrong content type");
                    }
                    // The full size comes from the range reply, because Content-Length for bytes
                    // 0-1 would be only 2.
                    mDownloadTask.setFileLength(request.getRangeContentLength());
                    if (mDownloadTask.segments.getTotalLength() != 0
                            && mDownloadTask.segments.getTotalLength() != mDownloadTask.fileLength) {
                        throw new DownloadException(
                                309, "saved file length is not match with content length");
                    }
                    // Unlike the 200 case, segments are not reset here, so saved progress carries
                    // into the range download.
                    mDownloadTask.segments.setTotalLength(mDownloadTask.fileLength);
                    request.startRangeDownload();

                    return;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    String newLocation = request.connection
                            .getHeaderField("Location");
                    // Location is resolved against the current URL, so relative redirects work,
                    // and the result becomes url for the next pass.
                    mDownloadTask.url = new URL(mDownloadTask.url, newLocation);
                    URL realUrl = DownloadConfig.getInstance().findRealUrl(mDownloadTask.url);
                    // realUrl is kept from the first redirect that findRealUrl resolves; later
                    // ones do not replace it.
                    if ((realUrl != null) && (mDownloadTask.realUrl == null)) {
                        mDownloadTask.realUrl = realUrl;
                    }
                    Logger.debug("Download#DownloadTask - "
                            + "redirecting to: " + mDownloadTask.url.toString());

                    request.closeConnection();
                    mDownloadTask.stats.increase(mDownloadTask.statKey, "RedirectTimes", 1, true);
                    continue;
                case HttpURLConnection.HTTP_ACCEPTED:
                case HttpURLConnection.HTTP_NO_CONTENT:
                case HttpURLConnection.HTTP_RESET:
                    // 202, 204 and 205 carry no file body, so range is switched off and the loop
                    // tries again.
                    mDownloadTask.setRangeEnabled(false);
                    request.closeConnection();
                    continue;
                default:
                    // Any other code gets one retry without Range, except for a CONTINUE_TASK or
                    // when range is already off, which fail at once with 300.
                    if ((mDownloadTask.rangeEnabled)
                            && (mDownloadTask.createMode != Constant.CreateTaskMode.CONTINUE_TASK)) {
                        mDownloadTask.setRangeEnabled(false);
                        request.closeConnection();
                        continue;
                    }
                    throw new DownloadException(
                            300, "wrong response code:" + request.responseCode);
                }
            }

            throw new DownloadException(300,
                    "redirect count over 5,wrong response code:" + request.responseCode);
        } catch (Exception e) {
            request.closeConnection();
            Logger.error(e);
            // notifyError runs only when retryOnError declines to retry.
            if (!mDownloadTask.retryOnError(e)) {
                mDownloadTask.notifyError(e, request.responseCode);
            }
        }
    }
}
