/*
 * Callbacks shared by every ad type, from request through ready, show, click and close, plus
 * errors with a code.
 */
package cn.alletia.nga.properties;

/**
 * Callbacks every ad type gives.
 */
public interface NGAdListener {
    void onShowAd();

    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);

    void onErrorAd(int code, String message);

    void onCloseAd();

    void onClickAd();
}
