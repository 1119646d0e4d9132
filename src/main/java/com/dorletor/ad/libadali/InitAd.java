/*
 * Starts NGASDK with the application context and the ALI_APPID meta-data value, then loads the
 * class named by the KENG_ACTIVITY meta-data entry.
 */
package com.dorletor.ad.libadali;

import android.app.Application;
import android.util.Log;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;

import zygame.ipk.general.RUtils;

public class InitAd extends zygame.ipk.ad.InitAd {

    /**
     * The SDK handle is fetched when this object is built, before onInit runs.
     */
    NGASDK ngasdk = NGASDKFactory.getNGASDK();

    @Override
    public void onInit() {

        Log.i("KengSDK", "Ali init");

        Application application = (Application) RUtils.getContext().getApplicationContext();
        ngasdk.init(application,
                RUtils.getMetaDataKey(RUtils.getContext(), "ALI_APPID"),
                new NGASDK.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("KengSDK", "Ali init success");
                    }

                    @Override
                    public void fail(Throwable throwable) {
                        // Failure is only logged; the throwable itself is not passed on.
                        Log.i("KengSDK", "Ali init fail=");

                    }
                });

        try {
            // Class.forName initializes the class, running its static blocks; if the name is not
            // found, only the stack trace is printed.
            Class.forName(RUtils.getMetaDataKey(RUtils.getContext(), "KENG_ACTIVITY"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
