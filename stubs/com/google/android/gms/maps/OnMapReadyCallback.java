// A stand-in (in stubs/) for the Google Maps OnMapReadyCallback, which can't be had here.
// It receives the stand-in GoogleMap; it draws nothing.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
