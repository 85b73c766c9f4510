/*
 * Starts fused location updates as soon as it is built: the constructor creates a Google Play
 * services client for LocationServices, registers this object for connection and failure
 * callbacks, and connects. Connecting finishes asynchronously, and only then does onConnected
 * request high-accuracy updates, which are delivered back to this object's onLocationChanged.
 * Suspension and failure are written to the Crashlytics log with the class's simple name as the
 * tag.
 */
package com.evteto.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class TDLocationManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener{

    /**
     * Held only so initGoogleApiClient can build the client with it.
     */
    private Context mContext;
    private GoogleApiClient mGoogleApiClient;

    public TDLocationManager(Context context) {
        mContext = context;
        initGoogleApiClient();
    }

    /**
     * Builds the client and connects it; onConnected then asks for the location updates.
     */
    private void initGoogleApiClient() {
        Crashlytics.getInstance().core.log(Log.DEBUG, getClass().getSimpleName(), "initGoogleApiClient()");
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The interval is in milliseconds, so 0 asks for updates as often as the provider can
        // supply them.
        mLocationRequest.setInterval(0); // rate of location checks
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        String causeMsg;
        // Maps the two known cause codes to their names; any other code is logged as
        // CAUSE_UNKNOWN.
        switch (cause) {
            case GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST:
                causeMsg = "CAUSE_NETWORK_LOST";
                break;
            case GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED:
                causeMsg = "CAUSE_SERVICE_DISCONNECTED";
                break;
            default:
                causeMsg = "CAUSE_UNKNOWN";
        }
        Crashlytics.getInstance().core.log(Log.WARN, getClass().getSimpleName(), "LocationListener.onConnectionFailed(): " + causeMsg);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Logs the result's string form at WARN level; nothing here retries the connection.
        Crashlytics.getInstance().core.log(Log.WARN, getClass().getSimpleName(), "onConnectionFailed(): " + connectionResult.toString());
    }

    @Override
    public void onLocationChanged(Location location) {
    }
}
