// Stand-in for Google Play services' BitmapDescriptor (the map renderer is not rebuilt here; see
// GoogleMap): only names the drawable resource of a marker icon.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
