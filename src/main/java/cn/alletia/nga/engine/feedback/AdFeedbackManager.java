/*
 * Maps ad events to the tracking URLs carried in an ad's feedback JSON. updateFeedback stores the
 * whole object and gives the download, install and first video sections to three helpers.
 * getFeedbackUrls reads show, landing, click and close URLs from the top level itself and passes
 * other event types through the helpers in turn. Click URLs get their touch-coordinate
 * placeholders filled from the event's extras. extractUrls, shared with the helpers, returns null
 * when the object or the array is absent or the array is empty.
 */
package cn.alletia.nga.engine.feedback;

import android.text.TextUtils;

import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.TouchPosition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdFeedbackManager {
    private final DownloadFeedback downloadFeedback = new DownloadFeedback();
    private final InstallFeedback installFeedback = new InstallFeedback();
    private final VideoFeedback videoFeedback = new VideoFeedback();
    /**
     * Stays null until updateFeedback is called, and extractUrls then returns null for every
     * top-level key.
     */
    private JSONObject feedbackJson;

    public final void updateFeedback(JSONObject feedbackJson) {
        this.feedbackJson = feedbackJson;
        downloadFeedback.setFeedbackJson(feedbackJson == null ? null : feedbackJson.optJSONObject("downloadFeedback"));
        installFeedback.setFeedbackJson(feedbackJson == null ? null : feedbackJson.optJSONObject("installFeedback"));
        JSONArray videos = feedbackJson == null ? null : feedbackJson.optJSONArray("videos");
        // Only the first entry of videos is used; later entries are ignored.
        JSONObject video0 = videos == null ? null : videos.optJSONObject(0);
        videoFeedback.setFeedbackJson(video0 == null ? null : video0.optJSONObject("videoFeedback"));
    }

    /**
     * 获取广告事件上报的url
     */
    public final List<String> getFeedbackUrls(AdEvent event) {
        List<String> feedbackUrls = null;
        switch (event.getType()) {
            case AdShow:
                // 展示上报
                feedbackUrls = extractUrls(feedbackJson, "impFeedbackUrls");
                break;
            case AdVideoShowLandingPage:
                // 落地页展示上报
                feedbackUrls = extractUrls(feedbackJson, "landingImpFeedbackUrls");
                break;
            case AdClick:
                // 广告点击上报
                JSONObject datas = event.getData();
                // When extras are present, an absent key yields an empty string, which deletes its
                // placeholder. For example, touchStartX "120" turns ${CLICK_SCREEN_DOWN_X} into
                // 120.
                TouchPosition touchPosition = new TouchPosition();
                if (datas != null) {
                    JSONObject extras = datas.optJSONObject("extras");
                    if (extras != null) {
                        touchPosition.setStartX(extras.optString("touchStartX", ""));
                        touchPosition.setStartY(extras.optString("touchStartY", ""));
                        touchPosition.setEndX(extras.optString("touchEndX", ""));
                        touchPosition.setEndY(extras.optString("touchEndY", ""));
                    }
                }
                feedbackUrls = extractUrls(feedbackJson, "clickFeedbackUrls");
                if (feedbackUrls != null && feedbackUrls.size() > 0) {
                    // 对点击事件上报的数据进行处理
                    List<String> processedFeedbackUrls = new ArrayList<String>();
                    for (int i = 0; i < feedbackUrls.size(); i++) {
                        String url = feedbackUrls.get(i);
                        url = url.replace("${CLICK_SCREEN_DOWN_X}", touchPosition.getStartX());
                        url = url.replace("${CLICK_SCREEN_DOWN_Y}", touchPosition.getStartY());
                        url = url.replace("${CLICK_SCREEN_UP_X}", touchPosition.getEndX());
                        url = url.replace("${CLICK_SCREEN_UP_Y}", touchPosition.getEndY());
                        processedFeedbackUrls.add(url);
                    }
                    feedbackUrls = processedFeedbackUrls;
                } else {
                    // An empty list, which extractUrls gives when every entry is blank, is turned
                    // into null here.
                    feedbackUrls = null;
                }
                break;
            case AdClose:
                // 广告关闭事件
                feedbackUrls = extractUrls(feedbackJson, "closeFeedbackUrls");
                break;
            default:
                // 依次尝试下载、安装、视频的上报
                feedbackUrls = downloadFeedback.getDownloadUrls(event);
                if (feedbackUrls == null || feedbackUrls.isEmpty()) {
                    feedbackUrls = installFeedback.getInstallUrls(event);
                }
                if (feedbackUrls == null || feedbackUrls.isEmpty()) {
                    feedbackUrls = videoFeedback.getVideoUrls(event);
                }
                break;
        }
        return feedbackUrls;
    }

    /**
     * 获取视频反馈中的数值列表
     */
    public final List<Float> getVideoFloats(String videoUrl, String offsetType) {
        return videoFeedback.getVideoFloats(videoUrl, offsetType);
    }

    /**
     * 从JSONObject中取出key对应的非空URL列表
     *
     * @param json
     * @param key
     * @return
     */
    static List<String> extractUrls(JSONObject json, String key) {
        // Blank entries are dropped, so an array of only empty strings gives an empty list instead
        // of null.
        List<String> result = null;
        JSONArray urlsJson;
        try {
            if (json != null && (urlsJson = json.optJSONArray(key)) != null
                    && urlsJson.length() > 0) {
                result = new ArrayList<String>();
                for (int i = 0; i < urlsJson.length(); i++) {
                    String url =urlsJson.getString(i);
                    if (!TextUtils.isEmpty(url)) {
                        result.add(url);
                    }
                }
            }
        } catch (JSONException e) {
            // On a JSONException, the URLs gathered before it are still returned.
            e.printStackTrace();
        }
        return result;
    }
}
