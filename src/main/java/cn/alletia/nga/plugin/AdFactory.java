package cn.alletia.nga.plugin;

import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

/**
 * One ad platform: builds the ad the response picked and reports to the properties' listener.
 */
public interface AdFactory {
    void generateBanner(NGABannerProperties properties);

    void generateInsert(NGAInsertProperties properties);

    void generateFeed(NGAFeedProperties properties);

    void generateVideo(NGAVideoProperties properties);

    void generateWelcome(NGAWelcomeProperties properties);
}
