/*
 * Obtains the device position through Google Play services and hands it to a
 * LocationHelperCallback. init builds and connects a GoogleApiClient; onConnected then starts
 * daily high-accuracy fused updates, asks for the cached fix, and signals onConnected. Both
 * location paths deliver through callback.onLocation. Permission failures go into a static counter
 * shared by every instance in the process: startLocationUpdates stops requesting after three and
 * reports onConnectionFailed, and getLastLocation stops after five. getLatitude gives a
 * synchronous read that throws a user-facing message when services, the connection or a fix is
 * missing.
 */
package com.fenrovo.location;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

public class LocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient googleApiClient;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private Context c;
    /**
     * The location paths and the failure branch of startLocationUpdates call this without a null
     * check, so it must be set before they run. onConnected and onConnectionFailed skip a null
     * callback.
     */
    public LocationHelperCallback callback;
    /**
     * 24 hours in milliseconds (86,400,000), which fits in int arithmetic before widening to long.
     */
    private static final long UPDATE_INTERVAL = 1000 * 60 * 60 * 24;
    private static final long FASTEST_INTERVAL = 1000 * 60 * 60 * 24;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient locationClient;
    private boolean isConnected;
    /**
     * Static, so failures counted by one instance also limit every later instance.
     */
    private static int failedLocationTries=0;

    /**
     * Leaves callback null; assign the public field before a location or failure is reported.
     */
    public LocationHelper(Context c) {
        init(c,null);
    }

    /**
     * connect() is asynchronous: onConnected or onConnectionFailed on this object follows later.
     */
    public void init(Context c, LocationHelperCallback callback)
    {
        this.c=c;
        this.callback=callback;
        googleApiClient = new GoogleApiClient.Builder(c)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();
    }

    /**
     * Returns true only when Play services reports SUCCESS. For a user-resolvable error with an
     * Activity context, it builds the resolution dialog.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(c);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode) && c instanceof Activity) {
                googleApiAvailability.getErrorDialog((Activity)c, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
            }
            return false;
        }
        return true;
    }

    private void startLocationUpdates() {
        if(failedLocationTries<3) {
            // Both fine and coarse permission must be granted. A missing one shows the toast only
            // on the first failure and then bumps the shared counter.
            if ((c.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (c.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                locationClient = LocationServices.getFusedLocationProviderClient(c);
                locationRequest = new LocationRequest();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(UPDATE_INTERVAL);
                locationRequest.setFastestInterval(FASTEST_INTERVAL);
                LocationCallback locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        List<Location> locationList = locationResult.getLocations();
                        if (locationList.size() > 0) {
                            //The last location in the list is the newest
                            Location location = locationList.get(locationList.size() - 1);
                            callback.onLocation(location);
                        }
                    }
                };
                // Updates arrive on the looper of the calling thread, which here is the thread
                // delivering onConnected.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            } else {
                if(failedLocationTries==0)
                    Toast.makeText(c, "Location permission not granted. Can not use your position. Please allow it in system settings if you want to automatic sunrise sunset times..", Toast.LENGTH_LONG).show();
                failedLocationTries++;
            }
        }
        else
        {
            // Reached once three permission failures have accumulated, on every later connection.
            callback.onConnectionFailed();
        }
    }

    /**
     * Reads the cached fix through FusedLocationApi with googleApiClient. It throws when Play
     * services is unavailable (after servicesConnected shows its dialog), when onConnected has not
     * run or the connection failed, or when no fix is cached. A SecurityException from a missing
     * permission propagates unchanged.
     */
    public double getLatitude() throws Exception {
        if (servicesConnected()) {
            if (!isConnected) {
                throw new Exception("Please check if GPS and Wireless positioning is enabled and working");
            }
            try {
                LocationServices.getFusedLocationProviderClient(c);
                Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (location != null) {
                    return location.getLatitude();
                } else {
                    throw new Exception("Please check if GPS and Wireless positioning is enabled and working");
                }
            } catch (SecurityException e) {
                throw e;
            }
        } else {
            throw new Exception("Please check that Play Services is installed and updated to the latest version");
        }
    }

    /**
     * Returns true only on SUCCESS; otherwise, when c is an Activity and a dialog is available,
     * shows Play services' error dialog.
     */
    private boolean servicesConnected() {
        int resultCode =
                GooglePlayServicesUtil.
                        isGooglePlayServicesAvailable(c);

        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            if(c instanceof Activity) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)c, 0);
                if (dialog != null) dialog.show();
            }
            return false;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        isConnected = true;
        startLocationUpdates();
        getLastLocation();
        if(callback!=null) callback.onConnected();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Cleared here so getLatitude refuses to read until a later onConnected.
        isConnected = false;
        if(callback!=null) callback.onConnectionFailed();
    }

    /**
     * Forwards a non-null cached fix to callback.onLocation and ignores a null one. Any exception
     * raised while making the request shows a toast only while the counter is zero, then
     * increments it. After five failures the method does nothing.
     */
    public void getLastLocation()
    {
        if(failedLocationTries<5) {
            try {
                locationClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    callback.onLocation(location);
                                }
                            }
                        });
            } catch (SecurityException e) {
                if (failedLocationTries == 0) Toast.makeText(c, "Please enable GPS permissions", Toast.LENGTH_LONG).show();
                failedLocationTries++;
            } catch (Exception e) {
                if (failedLocationTries == 0) Toast.makeText(c, "* Please enable GPS permissions", Toast.LENGTH_LONG).show();
                failedLocationTries++;
            }
        }
    }
}
