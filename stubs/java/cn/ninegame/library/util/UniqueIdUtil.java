/* Stand-in for the base library's unique id utility: a random UUID kept in SharedPreferences per install. */
package cn.ninegame.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UniqueIdUtil {
    private static final String PREFS_NAME = "ninegame_uid";
    private static final String KEY_UID = "uid";

    public static synchronized String getUniqueId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_UID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UID, id).commit();
        }
        return id;
    }
}
