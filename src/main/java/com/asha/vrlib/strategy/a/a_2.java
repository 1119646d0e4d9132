/*
 * Gives empty onResume and onPause bodies, leaving the other abstract methods to subclasses.
 */
package com.asha.vrlib.strategy.a;

import android.content.Context;

public abstract class a_2 implements d, com.asha.vrlib.strategy.a_2 {

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }
}
