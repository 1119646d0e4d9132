/*
 * An ad event: a Type plus optional JSON data. The one-argument constructor leaves data null.
 */
package cn.alletia.nga.plugin.adevent;

import org.json.JSONObject;

/**
 * Something that happened to an ad; its type picks the feedback URLs to call.
 */
public final class AdEvent {

    public enum Type {
        AdShow, AdClick, AdClose, AdVideoShowLandingPage,
        AdDownload, AdDownloadComplete, AdDownloadFail,
        AdInstall, AdInstallSucc, AdInstallFail, AdInvoke,
        AdVideoStart, AdVideoPause, AdVideoComplete
    }

    private final Type type;
    private final JSONObject data;

    public AdEvent(Type type) {
        this(type, null);
    }

    public AdEvent(Type type, JSONObject data) {
        this.type = type;
        this.data = data;
    }

    public Type getType() {
        return type;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * Returns the enum constant's own name, such as AdVideoStart for Type.AdVideoStart, so
     * renaming a constant changes what callers see.
     */
    public String getName() {
        return type.name();
    }
}
