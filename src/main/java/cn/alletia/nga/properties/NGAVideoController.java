/*
 * A loaded video ad, shown when the host calls showAd.
 */
package cn.alletia.nga.properties;

public interface NGAVideoController extends NGAdController {
    void showAd();
}
