// A stand-in (in stubs/) for the Google Maps MarkerOptions, which can't be had here.
// It keeps the position so a run can read it back; it draws nothing, so the info window's
// title and snippet are not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
