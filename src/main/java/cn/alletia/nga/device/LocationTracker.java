/*
 * Receives the location updates registered by the DeviceInfo constructor and writes each fix's
 * latitude and longitude, as strings, into that DeviceInfo's package-private fields. It does not
 * update accuracy. After writing, it unregisters itself if either location permission is granted,
 * so in that case only the first fix is used. Any Throwable during this is swallowed.
 */
package cn.alletia.nga.device;

import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * description: 定位追踪类
 */
final class LocationTracker implements LocationListener {

    private DeviceInfo device;
    private LocationManager locationManager;

    LocationTracker(DeviceInfo deviceInfo, LocationManager locationManager) {
        this.device = deviceInfo;
        this.locationManager = locationManager;

    }

    /**
     * Status, enable and disable events are ignored; only new fixes matter here.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onLocationChanged(Location location) {
        try {
            device.latitude = "" + location.getLatitude();
            device.longitude = "" + location.getLongitude();
            // The permission is checked against SdkManager's context before calling removeUpdates.
            // If neither permission is granted, the listener stays registered.
            if (ActivityCompat.checkSelfPermission(SdkManager.getInstance().getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(SdkManager.getInstance().getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.locationManager.removeUpdates(this);
            }
        } catch (Throwable throwable) {
        }
    }
}
