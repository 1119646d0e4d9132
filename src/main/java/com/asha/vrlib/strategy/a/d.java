/*
 * Declares one callback that receives a Context on resume.
 */
package com.asha.vrlib.strategy.a;

import android.content.Context;

public interface d {
    void onResume(Context context);
}
