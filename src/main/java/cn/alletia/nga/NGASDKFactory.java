package cn.alletia.nga;

import cn.alletia.nga.device.NGASDKImpl;

/**
 * One shared NGASDKImpl, so the Application given to init is the one loadAd uses later.
 */
public final class NGASDKFactory {
    private static final NGASDK INSTANCE = new NGASDKImpl();

    private NGASDKFactory() {
    }

    public static NGASDK getNGASDK() {
        return INSTANCE;
    }
}
