/*
 * Requests a splash ad through NGASDK, shown in the base class's mContainer, and relays its events
 * to the listener given to start. super.start runs before mContainer is read. The method returns
 * as soon as the load is requested, so results arrive only through the callbacks.
 */
package com.dorletor.ad.libadali;

import android.app.Activity;
import android.util.Log;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGAWelcomeListener;
import cn.alletia.nga.properties.NGAWelcomeProperties;
import cn.alletia.nga.properties.NGAdController;

import zygame.ipk.ad.AdListener;
import zygame.ipk.ad.StartFullAd;
import zygame.ipk.general.RUtils;

public class StartAliAd extends StartFullAd {
    @Override
    public Boolean start(final AdListener listener) {
        super.start(listener);

        NGAWelcomeProperties ngaWelcomeProperties = new NGAWelcomeProperties(
                (Activity) RUtils.getContext(),
                RUtils.getMetaDataKey(RUtils.getContext(),"ALI_APPID"),
                RUtils.getMetaDataKey(RUtils.getContext(),"ALI_S_ID"),
                mContainer);
        // listener here is the final start parameter, which lets these anonymous callbacks read
        // it.
        NGAWelcomeListener welcomeListener = new NGAWelcomeListener() {

            @Override
            public void onShowAd() {
                // 开屏动画开始展示
                listener.onShow();
                Log.i("KengSDK", "阿里开屏展示");
            }

            @Override
            public void onRequestAd() {
                // 开屏数据请求
                listener.onDataResuest();
                Log.i("KengSDK", "阿里开屏请求");
            }

            // Unlike the other ad types here, no controller is kept on ready; display is reported
            // only through onShowAd.
            @Override
            public <T extends NGAdController> void onReadyAd(T controller) {
                // 广告的数据请求成功
            }

            @Override
            public void onErrorAd(int code, String message) {
                Log.i("KengSDK", "阿里开屏错误" + message);
                listener.onError(message);
            }

            @Override
            public void onCloseAd() {
                // 开屏动画展示完毕
                listener.onDismissed();
                Log.i("KengSDK", "阿里开屏关闭");
            }

            @Override
            public void onClickAd() {
                // 点击
                listener.onClick();
            }

            @Override
            public void onTimeTickAd(long startMillis) {
                // Ticks are only logged; startMillis is not passed to the listener.
                Log.i("KengSDK", "阿里开屏onTimeTickAd");
            }
        };
        ngaWelcomeProperties.setListener(welcomeListener);
        NGASDK ngasdk = NGASDKFactory.getNGASDK();
        ngasdk.loadAd(ngaWelcomeProperties);

        // true means only that the load was requested; a failure comes later through onErrorAd.
        return true;
    }
}
