/* Stand-in for the host game SDK's resource utilities: current Activity and manifest meta-data. */
package zygame.ipk.general;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class RUtils {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static String getMetaDataKey(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }
}
