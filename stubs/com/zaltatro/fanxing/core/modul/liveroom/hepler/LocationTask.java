// Stand-in for the map service's location look-up.
package com.zaltatro.fanxing.core.modul.liveroom.hepler;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * One location look-up: the device's last known position from the location service, then its
 * province, city and district from the platform geocoder. The city code that a map service
 * would give is not available here: the postal code of the address stands in for it.
 * Failures: 12 without location permission, 13 when no location provider is on, 14 when no
 * position is known.
 */
public class LocationTask {
    public static final int ERROR_NO_PERMISSION = 12;
    public static final int ERROR_PROVIDER_DISABLED = 13;
    public static final int ERROR_NO_POSITION = 14;

    public interface LocationCallback {
        void onLocationSuccess(LocationInfo location, int retry);

        void onLocationFailed(int errorCode);
    }

    /** A resolved position; the names stay null when the geocoder knows none. */
    public static class LocationInfo {
        public double latitude;
        public double longitude;
        public String province;
        public String city;
        public String district;
        public String cityCode;
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LocationTask(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Looks the position up off the main thread and reports to callback on the main thread. */
    public void run(final LocationCallback callback) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onLocationFailed(ERROR_NO_PERMISSION);
            return;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || manager.getProviders(true).isEmpty()) {
            callback.onLocationFailed(ERROR_PROVIDER_DISABLED);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LocationInfo info = locate(manager);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info == null) {
                            callback.onLocationFailed(ERROR_NO_POSITION);
                        } else {
                            callback.onLocationSuccess(info, 0);
                        }
                    }
                });
            }
        }, "location-task").start();
    }

    @SuppressWarnings("MissingPermission")
    private LocationInfo locate(LocationManager manager) {
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best == null) {
            return null;
        }
        LocationInfo info = new LocationInfo();
        info.latitude = best.getLatitude();
        info.longitude = best.getLongitude();
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(info.latitude, info.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    info.province = address.getAdminArea();
                    info.city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                    info.district = address.getSubLocality();
                    info.cityCode = address.getPostalCode();
                }
            } catch (IOException | IllegalArgumentException ignored) {
                // The position stays usable without names.
            }
        }
        return info;
    }
}
