// A stand-in (in stubs/) for the Google Maps CameraUpdateFactory, which can't be had here.
// It makes a CameraUpdate that keeps what it is given so a run can read it back; it draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds);
    }
}
