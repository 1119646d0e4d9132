/*
 * Checked exception with a numeric code that DownloadTask reports to its listener and checks
 * before retrying.
 */
package cn.uc.downloadlib.logic;

public class DownloadException extends Exception {
    private final int mCode;

    public DownloadException(int code, String msg) {
        super(msg);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
