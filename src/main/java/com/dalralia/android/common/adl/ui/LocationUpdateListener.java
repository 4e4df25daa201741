/*
 * Adapts the platform's LocationListener to the tracker: only new fixes are forwarded, and
 * provider status, enable and disable events are ignored.
 */
package com.dalralia.android.common.adl.ui;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands each new fix to the tracker.
 */
class LocationUpdateListener implements LocationListener {
	/**
	 * Set once; every fix goes to this tracker.
	 */
	final LocationTracker tracker;

	LocationUpdateListener(LocationTracker tracker) {
		this.tracker = tracker;
	}

	public void onLocationChanged(Location location) {
		tracker.updateLocation(location);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
