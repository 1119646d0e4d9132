/*
 * Holds the ad server's JSON response for one ad request and picks one bid out of it. That bid is
 * either a "seatbids" entry for the TIT source or a "3rdsdks" entry whose platformId matches
 * another source's code. The response must be stored with setResponse before selectBid or
 * selectByImpId run. The selection fills bid, impId, platformId, mediaId, slotId and adIndex, and
 * passes the chosen entry to the AdFeedbackManager, which later answers tracking URL and video
 * offset queries. A shared EMPTY instance stands in when properties carry no AdData; it ignores
 * writes and never selects.
 */
package cn.alletia.nga.device;

import android.text.TextUtils;

import cn.ninegame.library.logger.core.Logger;
import cn.alletia.nga.engine.feedback.AdFeedbackManager;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdData {
    private static final Logger log = Logger.getLogger(AdData.class.getName());
    /**
     * Built from null properties, so its type is UNKNOWM. setResponse, setImpId, selectBid and
     * selectByImpId compare against this instance by identity, so the shared sentinel is never
     * changed.
     */
    private static final AdData EMPTY = new AdData(null);

    private final AdType type;
    private int adIndex = 0;
    /**
     * Defaults to TIT until a selectBid call succeeds. Because of this default, selectByImpId can
     * search seatbids even before any selectBid.
     */
    private AdSource source = AdSource.TIT;
    private JSONObject response;

    private String bid = "";
    private String impId = "";

    private String mediaId = "";
    private String slotId = "";
    private String platformId = "";
    private AdFeedbackManager tracker = new AdFeedbackManager();

    /**
     * Each constant carries an int code, which getValue and resolveType return; UNKNOWM is 0.
     */
    public enum AdType {
        UNKNOWM(0),
        WELCOME(5),
        INSERT(6),
        BANNER(7),
        VIDEO(18),
        FEED(19);

        private int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public boolean isUnknown() {
            return this.value == UNKNOWM.getValue();
        }
    }

    public enum AdSource {
        /**
         * selectBid compares a source's code, as a decimal string, with a "3rdsdks" entry's
         * platformId; for example, GDT matches "6".
         */
        TIT(1), AFP(2), GDT(6);
        private int value;

        AdSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Maps the properties subclass to an AdType; null or any other class gives UNKNOWM.
     */
    AdData(NGAProperties properties) {
        if (properties instanceof NGABannerProperties) {
            type = AdType.BANNER;
        } else if (properties instanceof NGAInsertProperties) {
            type = AdType.INSERT;
        } else if (properties instanceof NGAVideoProperties) {
            type = AdType.VIDEO;
        } else if (properties instanceof NGAFeedProperties) {
            type = AdType.FEED;
        } else if (properties instanceof NGAWelcomeProperties) {
            type = AdType.WELCOME;
        } else {
            type = AdType.UNKNOWM;
        }
    }

    /**
     * Extra data that is present but is not an AdData fails the cast with a ClassCastException.
     */
    public static final AdData fromProperties(NGAProperties properties) {
        return (properties == null || properties.getExtraData() == null) ? EMPTY : (AdData) properties.getExtraData();
    }

    /**
     * A known, non-null type wins. Otherwise the code comes from the properties class, for example
     * resolveType(videoProps, null) returns 18, and null properties give 0.
     */
    public static <T extends NGAProperties> int resolveType(T properties, AdType type) {
        if (type == null || type.isUnknown()) {
            return (properties instanceof NGABannerProperties ? AdType.BANNER
                    : (properties instanceof NGAInsertProperties ? AdType.INSERT
                    : (properties instanceof NGAWelcomeProperties ? AdType.WELCOME
                    : (properties instanceof NGAFeedProperties ? AdType.FEED
                    : (properties instanceof NGAVideoProperties ? AdType.VIDEO : AdType.UNKNOWM))))).getValue();
        }
        return type.getValue();
    }

    public final AdType getType() {
        return this.type;
    }

    public final JSONObject getResponse() {
        return this.response;
    }

    public final void setResponse(JSONObject response) {
        if (this != EMPTY) {
            this.response = response;
        }
    }

    /**
     * SneakyThrows lets the checked "ad_data_invalidate" Exception escape without a throws clause.
     * The loop returns true at the first usable entry. Every entry it visits overwrites the fields
     * first, so after a false return they hold the last entry's values.
     */
    @SneakyThrows
    public final boolean selectBid(AdSource source) {
        if (this == EMPTY) {
            return false;
        }
        try {
            // A missing "data", "3rdsdks" array, or null entry throws and is rethrown as
            // "ad_data_invalidate"; a missing "seatbids" array only means no TIT bid.
            JSONObject data = this.response.getJSONObject("data");
            if (source == AdSource.TIT) {
                JSONArray seatbids = data.optJSONArray("seatbids");
                int length = seatbids == null ? 0 : seatbids.length();
                for (int i = 0; i < length; i++) {
                    JSONObject bidInfo = seatbids.optJSONObject(i);
                    this.platformId = bidInfo.optString("platformId");
                    this.impId = bidInfo.optString("impId");
                    // bid is read from the top-level data object, not from the entry, so it is the
                    // same for every entry.
                    this.bid = data.optString("bid");
                    if (!TextUtils.isEmpty(this.platformId) && !TextUtils.isEmpty(this.impId) && !TextUtils.isEmpty(this.bid)) {
                        this.slotId = "";
                        this.adIndex = i;
                        this.source = source;
                        // Loads the chosen entry into the tracker, so later getTrackingUrls and
                        // getOffsets calls answer for this bid.
                        this.tracker.updateFeedback(bidInfo);
                        return true;
                    }
                }
            } else {
                JSONArray sdks = data.getJSONArray("3rdsdks");
                int length = sdks.length();
                for (int i = 0; i < length; i++) {
                    JSONObject sdk = sdks.optJSONObject(i);
                    this.platformId = sdk.optString("platformId");
                    this.mediaId = sdk.optString("mediaId");
                    this.slotId = sdk.optString("slotId");
                    this.bid = data.optString("bid");
                    // For example, source AFP (code 2) takes the first entry whose platformId is
                    // "2" and whose mediaId and slotId are both non-empty.
                    if (String.valueOf(source.getValue()).equals(this.platformId) && !TextUtils.isEmpty(this.mediaId) && !TextUtils.isEmpty(this.slotId)) {
                        this.impId = "";
                        this.adIndex = i;
                        this.source = source;
                        this.tracker.updateFeedback(sdk);
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            log.warn(ex);
            // The original exception is only logged; callers see just the generic message.
            throw new Exception("ad_data_invalidate");
        }
        return false;
    }

    /**
     * Re-points the selection at the seatbid whose impId matches. It does nothing for EMPTY, for
     * an empty impId, for the impId already selected, or when source is not TIT. There is no
     * break, so with duplicate impIds the last match wins. A missing "data" or "seatbids" makes
     * getJSONObject or getJSONArray throw, and that exception is logged and ignored.
     */
    public final void selectByImpId(String impId) {
        if (this != EMPTY && !TextUtils.isEmpty(impId) && !impId.equals(this.impId)) {
            try {
                JSONObject data;
                if (this.response == null || (data = this.response.getJSONObject("data")) == null) {
                    return;
                }
                if (this.source == AdSource.TIT) {
                    JSONArray seatbids = data.getJSONArray("seatbids");
                    for (int i = 0; i < seatbids.length(); i++) {
                        String newImpId = seatbids.optJSONObject(i).optString("impId");
                        if (impId.equals(newImpId)) {
                            JSONObject bidInfo = data.getJSONArray("seatbids").getJSONObject(i);
                            this.platformId = bidInfo.optString("platformId");
                            this.impId = newImpId;
                            this.bid = data.optString("bid");
                            this.slotId = "";
                            this.adIndex = i;
                            this.tracker.updateFeedback(bidInfo);
                        }
                    }
                }
            } catch (Exception ex) {
                log.warn(ex);
            }
        }
    }

    public final int getIndex() {
        return this.adIndex;
    }


    public final String getResponseJson() {
        return this.response == null ? null : this.response.toString();
    }

    public final String getBid() {
        return this.bid;
    }

    /**
     * Setting impId here makes a later selectByImpId with the same id a no-op, because of its
     * equality check.
     */
    public final void setImpId(String impId) {
        if (this != EMPTY) {
            this.impId = impId;
        }
    }

    public final String getImpId() {
        return this.impId;
    }

    public final String getMediaId() {
        return this.mediaId;
    }

    public final String getSlotId() {
        return this.slotId;
    }

    public final String getPlatformId() {
        return this.platformId;
    }

    /**
     * The event must be non-null, since its name is logged; the URL list comes straight from the
     * tracker.
     */
    public final List<String> getTrackingUrls(AdEvent event) {
        List<String> ret = this.tracker.getFeedbackUrls(event);
        log.debug("ADEvent:%s, \nurls:%s", event.getName(), joinList(ret));
        return ret;
    }

    public final List<Float> getOffsets(String videoUrl, String offsetType) {
        List<Float> ret = tracker.getVideoFloats(videoUrl, offsetType);
        log.debug("OffsetType:%s, \noffsets:%s", offsetType, joinList(ret));
        return ret;
    }

    /**
     * Renders a list for logging with one element per line, each followed by a comma. For example,
     * [a, b] becomes "[\na,\nb,\n]", and a null list becomes "[\n]".
     */
    private static String joinList(List list) {
        StringBuffer sb = new StringBuffer();
        sb.append("[\n");
        if (list != null) {
            for (Object s : list) {
                sb.append(s).append(",\n");
            }
        } return sb.append("]").toString();
    }

}
