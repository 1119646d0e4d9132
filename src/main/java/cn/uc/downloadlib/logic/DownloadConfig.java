package cn.uc.downloadlib.logic;

import java.net.URL;

final class DownloadConfig {
    private static final DownloadConfig INSTANCE = new DownloadConfig();

    int maxRedirectCount = 5;
    /** A waiting range is split only when at least two units long; halves are whole units. */
    int segmentUnitSize = 64 * 1024;

    static DownloadConfig getInstance() {
        return INSTANCE;
    }

    /** No mapping from redirect targets to real URLs is known, so there is none. */
    URL findRealUrl(URL url) {
        return null;
    }
}
