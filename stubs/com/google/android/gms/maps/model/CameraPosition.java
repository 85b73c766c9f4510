// Stand-in for Google Play services' CameraPosition (the map renderer is not rebuilt here; see
// GoogleMap).
package com.google.android.gms.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
