/*
 * Picks the tracking URLs for download events from the download section of the feedback JSON,
 * using the start, finish and stop keys for the three download event types. Any other event gives
 * null, so AdFeedbackManager goes on to the next helper. The section is replaced whole each time
 * the manager receives new feedback.
 */
package cn.alletia.nga.engine.feedback;

import cn.alletia.nga.plugin.adevent.AdEvent;

import java.util.List;

import org.json.JSONObject;

final class DownloadFeedback {

    private JSONObject feedbackJson;

    final void setFeedbackJson(JSONObject feedbackJson) {
        this.feedbackJson = feedbackJson;
    }

    final List<String> getDownloadUrls(AdEvent event) {
        List<String> downloadUrls = null;
        switch (event.getType()) {
            case AdDownload:
                // 下载开始
                downloadUrls = AdFeedbackManager.extractUrls(feedbackJson, "start");
                break;
            case AdDownloadComplete:
                // 下载完成
                downloadUrls = AdFeedbackManager.extractUrls(feedbackJson, "finish");
                break;
            case AdDownloadFail:
                // 下载失败
                downloadUrls = AdFeedbackManager.extractUrls(feedbackJson, "stop");
                break;
            default:
                break;
        }
        return downloadUrls;
    }
}
