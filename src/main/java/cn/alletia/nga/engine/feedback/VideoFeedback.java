/*
 * Reads a feedback JSON object given through setFeedbackJson. Video events map to the URL lists
 * under start, pause or finish, and named arrays come back as float lists.
 */
package cn.alletia.nga.engine.feedback;

import cn.alletia.nga.plugin.adevent.AdEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps video events to URL lists taken from the "videoFeedback" object, and reads its number lists.
 */
final class VideoFeedback {

    private JSONObject feedbackJson;

    final void setFeedbackJson(JSONObject feedbackJson) {
        this.feedbackJson = feedbackJson;
    }

    final List<String> getVideoUrls(AdEvent event) {
        List<String> videoUrls = null;
        // Only the three video event types have URLs. Every other type returns null: AdClick gives
        // null, while AdVideoComplete reads finish.
        switch (event.getType()) {
            case AdVideoStart:
                videoUrls = AdFeedbackManager.extractUrls(feedbackJson, "start");
                break;
            case AdVideoPause:
                videoUrls = AdFeedbackManager.extractUrls(feedbackJson, "pause");
                break;
            case AdVideoComplete:
                videoUrls = AdFeedbackManager.extractUrls(feedbackJson, "finish");
                break;
            default:
                break;
        }
        return videoUrls;
    }

    /**
     * The numbers listed under offsetType; null when the list is absent.
     */
    final List<Float> getVideoFloats(String videoUrl, String offsetType) {
        // An unset feedback object counts as an absent list.
        JSONArray values = feedbackJson == null ? null : feedbackJson.optJSONArray(offsetType);
        if (values == null) {
            return null;
        }
        List<Float> result = new ArrayList<Float>();
        for (int i = 0; i < values.length(); i++) {
            // optDouble gives NaN for an entry that is not a number, so [0.25, "x"] becomes [0.25,
            // NaN].
            result.add((float) values.optDouble(i));
        }
        return result;
    }
}
