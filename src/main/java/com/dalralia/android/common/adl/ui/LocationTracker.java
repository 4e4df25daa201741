package com.dalralia.android.common.adl.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Iterator;
import java.util.List;

public class LocationTracker {
  private LocationListener listener;
  private Location lastLocation;
  private LocationManager locationManager;

  /**
   * Seeds the cached position from every enabled provider's last known fix.
   */
  public LocationTracker(Context context) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    listener = new LocationUpdateListener(this);
    
    List providers = locationManager.getProviders(true);
    for (Iterator i = providers.iterator(); i.hasNext();) {
      String provider = (String) i.next();
      Location l = locationManager.getLastKnownLocation(provider);
      updateLocation(l);
    }
  }
  
  public void startListening() {
    List providers = locationManager.getProviders(true);
    for (Iterator i = providers.iterator(); i.hasNext();) {
      String provider = (String) i.next();
      Location l = locationManager.getLastKnownLocation(provider);
      updateLocation(l);
      // Requests updates at most every 5 minutes (300000 ms) or after 50 metres of movement.
      locationManager.requestLocationUpdates(provider, 5 * 60 * 1000, 50, listener); 
    }
  }
  
  public void stopListening() {
    locationManager.removeUpdates(listener);
  }
  
  /**
   * Reads from prefs, so the value persists across restarts; 0 is returned until a fix is stored.
   */
  public double getLatitude() {
    return AdlApp.getInstance().getPrefs().getDouble("latitude", 0);
  }
  
  public double getLongitude() {
    return AdlApp.getInstance().getPrefs().getDouble("longitude", 0);
  }

  /**
   * Null locations are ignored by isBetterLocation, so no null is dereferenced here.
   */
  final void updateLocation(Location location) {
    if (isBetterLocation(location, lastLocation)) {
      lastLocation = location;
      AdlApp.getInstance().getPrefs().putDouble("latitude", location.getLatitude());
      AdlApp.getInstance().getPrefs().putDouble("longitude", location.getLongitude());
    }
  }
  
  /**
   * Determines whether one Location reading is better than the current Location fix
   * @param location  The new Location that you want to evaluate
   * @param currentBestLocation  The current Location fix, to which you want to compare the new
   *        one
   */
  private boolean isBetterLocation(Location location, Location currentBestLocation) {
      if (location == null) {
          // No new location to evaluate
          return false;
      }

      if (currentBestLocation == null) {
          // A new location is always better than no location
          return true;
      }

      boolean ret;

      // Check whether the new location fix is newer or older
      long timeDelta = location.getTime() - currentBestLocation.getTime();
      // 15 minutes = 900000 ms. A fix more than this much newer always wins, regardless of
      // accuracy.
      int FIFTEEN_MINUTES = 1000 * 60 * 15;
      boolean isSignificantlyNewer = timeDelta > FIFTEEN_MINUTES;
      boolean isNewer = timeDelta > 0;

      // If it's been more than fifteen minutes since the current location, use the new location
      if (isSignificantlyNewer) {
          ret = true;
      } else {
          // Compare the accuracy of both fixes
          if (location.hasAccuracy()) {
            if (!currentBestLocation.hasAccuracy()) {
              ret = true;
            }
            else {
              ret = location.getAccuracy() < currentBestLocation.getAccuracy();
            }
          } else {
            if (!currentBestLocation.hasAccuracy()) {
              ret = isNewer;
            }
            else {
              ret = false;
            }
          }
      }
      
      return ret;
  }
}
