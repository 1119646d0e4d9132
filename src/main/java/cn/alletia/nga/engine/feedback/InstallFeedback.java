/*
 * Picks the tracking URLs for install and app-open events from the install section of the feedback
 * JSON, reading the start, finish, cancel and open keys. It returns null for any other event type,
 * which lets AdFeedbackManager fall through to the video helper. A null section from
 * updateFeedback also gives null.
 */
package cn.alletia.nga.engine.feedback;

import cn.alletia.nga.plugin.adevent.AdEvent;

import java.util.List;

import org.json.JSONObject;

final class InstallFeedback {

    private JSONObject feedbackJson;

    final void setFeedbackJson(JSONObject feedbackJson) {
        this.feedbackJson = feedbackJson;
    }

    final List<String> getInstallUrls(AdEvent event) {
        List<String> installUrls = null;
        switch (event.getType()) {
            case AdInstall:
                // 安装开始
                installUrls = AdFeedbackManager.extractUrls(feedbackJson, "start");
                break;
            case AdInstallSucc:
                // 安装完成
                installUrls = AdFeedbackManager.extractUrls(feedbackJson, "finish");
                break;
            case AdInstallFail:
                // 安装失败
                installUrls = AdFeedbackManager.extractUrls(feedbackJson, "cancel");
                break;
            case AdInvoke:
                // 唤醒
                installUrls = AdFeedbackManager.extractUrls(feedbackJson, "open");
                break;
            default:
                break;
        }
        return installUrls;
    }

}
