/*
 * Unchecked exception whose message packs the code and text as
 * LoadAdException`code=<code>`msg=<msg>.
 */
package cn.alletia.nga.device;

public final class LoadAdException extends RuntimeException {

    public LoadAdException(String errorcode, String msg) {
        super("LoadAdException`code=" + errorcode + "`msg=" + msg);
    }
}
