package cn.alletia.nga.device;

/**
 * Writes a delivered user agent into the owning DeviceInfo; getUserAgent uses it below API 17.
 */
final class WebViewUserAgentCallback implements DeviceInfo.UserAgentCallback {

    private DeviceInfo owner;

    WebViewUserAgentCallback(DeviceInfo deviceInfo) {
        this.owner = deviceInfo;
    }

    @Override
    public final void onUserAgent(String userAgent) {
        this.owner.userAgent = userAgent;
    }
}
