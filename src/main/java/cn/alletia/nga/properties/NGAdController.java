package cn.alletia.nga.properties;

/**
 * A loaded ad, handed to onReadyAd.
 */
public interface NGAdController {
}
