/*
 * Loads and shows reward videos through NGASDK and keeps at most one ready controller in
 * mController. onInit starts the first load and VideoAdService. onReadyAd stores the controller,
 * and show plays it, clears it, and starts the next load, so a video is normally readied ahead of
 * time. Closing a video grants the reward through VideoAdService before dismissal is reported.
 */
package com.dorletor.ad.libadali;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAdController;

import zygame.ipk.ad.AdListener;
import zygame.ipk.ad.VideoAd;
import zygame.ipk.general.RUtils;
import zygame.ipk.service.VideoAdService;

public class SDKVideo extends VideoAd {

    /**
     * Set by onReadyAd and cleared right after showing, so one ready ad is never shown twice.
     */
    private NGAVideoController                mController;

    NGAVideoListener listener = new NGAVideoListener() {

        @Override
        public void onShowAd() {
            mAdListener.onShow();
        }

        @Override
        public void onRequestAd() {
            mAdListener.onDataResuest();
        }

        @Override
        public <T extends NGAdController> void onReadyAd(
                T controller) {
            // 广告的数据请求成功
            mController = (NGAVideoController) controller;
        }

        @Override
        public void onErrorAd(int code, String message) {
            //广告的数据请求失败或者展示失败等情况下返回
            Log.i("KengSDK", "阿里视频广告加载失败：" + message);
            mAdListener.onError(message);
        }

        @Override
        public void onCloseAd() {
            // The reward is given here on close; onCompletedAd below does nothing, so finishing
            // playback alone grants nothing.
            VideoAdService.reward();
            mAdListener.onDismissed();
        }

        @Override
        public void onClickAd() {
            mAdListener.onClick();
        }

        @Override
        public void onCompletedAd() {

        }
    };

    public SDKVideo(Context context) {
        super(context);
    }

    public SDKVideo(Context context, AdListener adListener) {
        super(context, adListener);
    }

    @Override
    public void destroy() {

    }

    @Override
    protected void onInit() {

        // mContext must be an Activity for this cast, here and in show.
        loadAd((Activity) mContext);
        VideoAdService.start();
    }

    public void loadAd(Activity activity) {

        NGAVideoProperties ngaVideoProperties = new NGAVideoProperties(
                activity,
                RUtils.getMetaDataKey(RUtils.getContext(),"ALI_APPID"),
                RUtils.getMetaDataKey(RUtils.getContext(),"ALI_V_ID"));

        ngaVideoProperties.setListener(listener);
        NGASDK ngasdk = NGASDKFactory.getNGASDK();
        ngasdk.loadAd(ngaVideoProperties);
    }

    @Override
    public boolean show() {
        boolean result = false;
        // With no ready ad, show starts a load and returns false; a later call can play the ad
        // once onReadyAd has fired.
        if (null!=mController){
            mController.showAd();
            mController = null;
            loadAd((Activity) mContext);
            result = true;
        }else{
            loadAd((Activity) mContext);
        }
        return result;
    }
}
