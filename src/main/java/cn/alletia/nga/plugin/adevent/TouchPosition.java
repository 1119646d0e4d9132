/*
 * Holds the start and end coordinates of a touch as strings, with plain getters and setters.
 */
package cn.alletia.nga.plugin.adevent;

/**
 * Where a click started and ended on screen, as text for the click URLs.
 */
public final class TouchPosition {
    /**
     * Every coordinate starts as the empty string, so one never set reads as empty text rather
     * than null.
     */
    private String startX = "";
    private String startY = "";
    private String endX = "";
    private String endY = "";

    public String getStartX() {
        return startX;
    }

    public void setStartX(String startX) {
        this.startX = startX;
    }

    public String getStartY() {
        return startY;
    }

    public void setStartY(String startY) {
        this.startY = startY;
    }

    public String getEndX() {
        return endX;
    }

    public void setEndX(String endX) {
        this.endX = endX;
    }

    public String getEndY() {
        return endY;
    }

    public void setEndY(String endY) {
        this.endY = endY;
    }
}
