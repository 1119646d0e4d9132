/*
 * Forwards each progress count to its request, and on finish logs the total byte count and closes
 * that request's connection.
 */
package cn.uc.downloadlib.logic;

import cn.uc.downloadlib.utils.Logger;

/** Receives progress and the end of the single whole-file request. */
final class SingleDownloadListener {
    final DownloadTask.HttpRequest request;

    SingleDownloadListener(DownloadTask.HttpRequest request) {
        this.request = request;
    }

    void onProgress(int bytes) {
        request.addReceived(bytes);
    }

    void onFinish(long total) {
        Logger.debug("Download#SingleDownloadListener - finished, bytes:" + total);
        request.closeConnection();
    }
}
