/*
 * Keeps one app-wide instance that runs a LocationTask on start and passes its result on to the
 * registered callbacks. The running flag stops a second look-up while one is pending, and each
 * result clears it so a later start can look again. A successful result is stored in location,
 * which the getters read, while a failure leaves the earlier position untouched.
 */
package com.zaltatro.fanxing.common.helper;

import android.content.Context;

import com.zaltatro.fanxing.core.modul.liveroom.hepler.LocationTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one locator: start looks the position up (LocationTask) and tells every listener;
 * the last position found stays readable through the getters.
 */
public class LocationHelper {
    private static LocationHelper instance;

    private final Context context;
    private final List<LocationTask.LocationCallback> listeners = new ArrayList<>();
    private LocationTask.LocationInfo location;
    private boolean running;

    private LocationHelper(Context context) {
        // Holding the application context rather than the caller's keeps the long-lived singleton
        // from pinning an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads calling first cannot make two instances; later calls ignore the
     * context they pass.
     */
    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public void addListener(LocationTask.LocationCallback listener) {
        // Duplicates are skipped, so a callback registered twice is told once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocationTask.LocationCallback listener) {
        listeners.remove(listener);
    }

    /** Looks the position up unless a look-up is already running. */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        new LocationTask(context).run(new LocationTask.LocationCallback() {
            @Override
            public void onLocationSuccess(LocationTask.LocationInfo info, int retry) {
                // Cleared before listeners are told, so a listener may call start again to retry.
                running = false;
                location = info;
                // Listeners usually remove themselves while being told.
                for (LocationTask.LocationCallback listener : new ArrayList<>(listeners)) {
                    listener.onLocationSuccess(info, retry);
                }
            }

            @Override
            public void onLocationFailed(int errorCode) {
                running = false;
                for (LocationTask.LocationCallback listener : new ArrayList<>(listeners)) {
                    listener.onLocationFailed(errorCode);
                }
            }
        });
    }

    /** The last position found, or null. */
    public LocationTask.LocationInfo getLocation() {
        return location;
    }

    public String getProvince() {
        return location != null ? location.province : null;
    }

    public String getCityName() {
        return location != null ? location.city : null;
    }

    public String getDistrict() {
        return location != null ? location.district : null;
    }

    public String getCityCode() {
        return location != null ? location.cityCode : null;
    }

    /**
     * Answers 0 when nothing has been found; check getLocation for null to tell that apart from a
     * real position.
     */
    public double getLatitude() {
        return location != null ? location.latitude : 0;
    }

    public double getLongitude() {
        return location != null ? location.longitude : 0;
    }
}
