/*
 * Runs on a background thread to have a platform's ad factory build the ad that matches the
 * concrete properties subtype, then reports the outcome to a load callback. The type checks pick
 * one generate method. A properties object of none of the five listed subtypes builds nothing but
 * is still reported as a success. Any throwable from the factory is logged and passed to the
 * callback's failure path instead of escaping the thread.
 */
package cn.alletia.nga.device;

import cn.alletia.nga.plugin.AdFactory;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

final class AdGenerateTask implements Runnable {
    private AdFactory generator;
    private NGAProperties properties;
    private LoadCallback callback;

    AdGenerateTask(NGASDKImpl ngaSdk, NGAProperties properties, AdFactory generator, LoadCallback loadCallback) {
        this.properties = properties;
        this.generator = generator;
        this.callback = loadCallback;
    }

    @Override
    public final void run() {
        // 生成广告资源
        try {
            // The branches are tried in order, so an object that is an instance of more than one
            // listed type goes to the first matching branch.
            if (properties instanceof NGABannerProperties) {
                generator.generateBanner((NGABannerProperties) properties);
            } else if (properties instanceof NGAInsertProperties) {
                generator.generateInsert((NGAInsertProperties) properties);
            } else if (properties instanceof NGAFeedProperties) {
                generator.generateFeed((NGAFeedProperties) properties);
            } else if (properties instanceof NGAVideoProperties) {
                generator.generateVideo((NGAVideoProperties) properties);
            } else if (properties instanceof NGAWelcomeProperties) {
                generator.generateWelcome((NGAWelcomeProperties) properties);
            }
            // Success is reported only after the generate call returns without throwing. A null
            // callback skips reporting.
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Throwable e) {
            NGASDKImpl.logger.d(e.getMessage());
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }
}
