/* Stand-in for the base library's environment settings: holds the application context. */
package cn.ninegame.library.env;

import android.content.Context;

public class EnvironmentSettings {
    private static volatile Context sContext;

    public static Context getContext() {
        return sContext;
    }

    static void setContext(Context context) {
        sContext = context;
    }
}
