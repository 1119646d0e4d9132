/*
 * Tells whether a host is an IP literal by stripping one pair of square brackets, then matching an
 * IPv4 or a loose IPv6 pattern.
 */
package cn.uc.downloadlib.utils;

import java.util.regex.Pattern;

public final class HostUtil {
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    /**
     * Accepts any run of hex digits, colons and dots holding at least two colons, e.g. "::1"
     * matches.
     */
    private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

    /** True for a dotted-quad IPv4 address or an IPv6 literal, with or without brackets. */
    public static boolean isIpAddress(String host) {
        // Null and empty hosts are rejected before matching.
        if (host == null || host.isEmpty()) {
            return false;
        }
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        return IPV4.matcher(host).matches() || IPV6.matcher(host).matches();
    }
}
