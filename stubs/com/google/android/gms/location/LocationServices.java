// Stand-in for Google Play services' LocationServices and its fused location provider; the Play
// services app never runs here, so updates are asked of android.location.LocationManager's GPS
// provider and its fixes (real or simulated) are handed on to the listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;

public class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final class FusedLocationProviderApi {

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener androidListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            // Fixes come only from the GPS provider, with no minimum distance, on the main looper;
            // Play services' fused provider blends sources and calls back on the requesting
            // thread's looper.
            locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    request.getInterval(), 0, androidListener, Looper.getMainLooper());
            client.getLocationListeners().put(listener, androidListener);
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            Map<Object, android.location.LocationListener> listeners = client.getLocationListeners();
            android.location.LocationListener androidListener = listeners.remove(listener);
            if (androidListener != null) {
                locationManager(client).removeUpdates(androidListener);
            }
        }

        private static LocationManager locationManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }
}
