// Stand-in for Google Play services' BitmapDescriptor (the map renderer is not rebuilt here; see
// GoogleMap): a marker icon, which nothing draws here.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
