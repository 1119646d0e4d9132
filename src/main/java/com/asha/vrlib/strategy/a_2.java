/*
 * Declares one callback that receives a Context on pause.
 */
package com.asha.vrlib.strategy;

import android.content.Context;

public interface a_2 {
    void onPause(Context context);
}
