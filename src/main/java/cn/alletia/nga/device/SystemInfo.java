/*
 * Reports the package name, OS name and OS version. The two OS values are derived from the
 * http.agent system property by looking for a fixed marker string, and Android release values are
 * used otherwise.
 */
package cn.alletia.nga.device;

import android.content.Context;
import android.os.Build;

import cn.ninegame.library.logger.core.Logger;

public class SystemInfo {

    private static final Logger log = Logger.getLogger(SystemInfo.class.getName());
    private Context context;

    /**
     * appPkgName is not stored; getPackageName reads from the context instead.
     */
    public SystemInfo(String appPkgName, Context ctx) {
        this.context = ctx;
    }

    public final String getPackageName() {
        String packageName = "";
        try {
            packageName = this.context.getPackageName();
        } catch (Exception e) {
            log.error(e);
        }
        return packageName;
    }

    /**
     * 获取系统名称
     *
     * @return 阿里云系统系统和安卓系统分别返回YunOS和Android
     */
    public static String getOsName() {
        try {
            // A missing http.agent property throws a NullPointerException here, which is caught
            // and reported as "Android".
            return System.getProperty("http.agent").contains("YunOS") ? "YunOS" : "Android";
        } catch (Exception e) {
            log.error(e);
            return "Android";
        }
    }

    /**
     * 获取系统版本号
     *
     * @return YunOS 系统返回其版本号，其他返回 Android 版本号，出错时返回空字符
     */
    public static String getOsVersion() {
        String version = Build.VERSION.RELEASE;
        try {
            String agent = System.getProperty("http.agent");
            if (agent.contains("YunOS")) {
                // Adding 6 skips the five-character marker and one separator, then three
                // characters are taken. For example, the marker followed by " 3.1.0" yields "3.1".
                // An agent string that is too short throws, and the method returns "".
                int index = agent.indexOf("YunOS") + 6;
                version = agent.substring(index, index + 3);
            }
            return version;
        } catch (Exception e) {
            log.error(e);
            return "";
        }
    }
}
