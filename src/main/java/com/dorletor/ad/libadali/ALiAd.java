/*
 * Shows an insert ad through NGASDK and forwards its events to the base class's mAdListener.
 * onInit builds the listener that show attaches to each request. onReadyAd stores the ready
 * controller. Each show call starts a fresh load and then displays whatever controller an earlier
 * load has readied.
 */
package com.dorletor.ad.libadali;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGAInsertController;
import cn.alletia.nga.properties.NGAInsertListener;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAdController;

import zygame.ipk.ad.Ad;
import zygame.ipk.ad.AdListener;
import zygame.ipk.general.RUtils;

public class ALiAd extends Ad {

    public ALiAd(Context context) {
        super(context);
    }

    public ALiAd(Context context, AdListener adListener) {
        super(context, adListener);
    }

    /**
     * ad is replaced with new properties on every show call.
     */
    NGAInsertProperties ad;

    NGAInsertListener listener = null;

    protected void onInit() {

        listener = new NGAInsertListener() {

            @Override
            public void onShowAd() {
                Log.i("KengSDK", "Ali onShow");
                mAdListener.onShow();
            }

            @Override
            public void onRequestAd() {
                Log.i("KengSDK", "Ali onRequestAd");
                mAdListener.onDataResuest();
            }

            @Override
            public <T extends NGAdController> void onReadyAd(
                    T controller) {
                // 广告的数据请求成功
                Log.i("KengSDK", "Ali onReady");
                // The controller is only stored here; display waits for the next show call.
                insertController = (NGAInsertController) controller;

            }

            @Override
            public void onErrorAd(int code, String message) {
                //广告的数据请求失败或者展示失败等情况下返回
                Log.i("KengSDK", "Ali Error:" + code + " " + message);
                // insertController is left as it was, so an ad readied earlier can still be shown
                // after a later load fails.
                mAdListener.onError(message);
            }

            @Override
            public void onCloseAd() {
                mAdListener.onDismissed();
            }

            @Override
            public void onClickAd() {
                mAdListener.onClick();
            }
        };

    }

    NGAInsertController insertController = null;

    @Override
    public void destroy() {

    }

    @Override
    public boolean show() {

        Log.i("KengSDK",
                "Ali KEY:"
                        + RUtils.getMetaDataKey(RUtils.getContext(), "ALI_APPID") + "_" + RUtils.getMetaDataKey(RUtils.getContext(), "ALI_IKEY")
        );

        // The context from RUtils must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) RUtils.getContext();
        ad = new NGAInsertProperties(
                activity,
                RUtils.getMetaDataKey(RUtils.getContext(), "ALI_APPID"),
                RUtils.getMetaDataKey(RUtils.getContext(), "ALI_IKEY"),
                null
        );
        ad.setListener(listener);
        NGASDK ngasdk = NGASDKFactory.getNGASDK();
        ngasdk.loadAd(ad);

        // insertController is set only by onReadyAd, so this shows an ad readied before this
        // check; the load just started can only fill insertController later.
        if (null != insertController) {
            insertController.showAd();
            insertController = null;
            Log.i("KengSDK", "Ali showed");
        }
        // true is returned whether or not an ad was shown, so callers cannot tell from the result.
        return true;
    }

}
