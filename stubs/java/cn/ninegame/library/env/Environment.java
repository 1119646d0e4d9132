/* Stand-in for the base library's environment setup: hands the application context to EnvironmentSettings. */
package cn.ninegame.library.env;

import android.app.Application;

public class Environment {
    public static void init(Application application) {
        EnvironmentSettings.setContext(application.getApplicationContext());
    }

    public static void release() {
        EnvironmentSettings.setContext(null);
    }
}
