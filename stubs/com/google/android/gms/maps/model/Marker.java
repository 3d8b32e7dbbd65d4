// A stand-in (in stubs/) for the Google Maps Marker, which can't be had here.
// It keeps its position so a run can read it back; it draws nothing, so the info window's
// title and snippet are not kept.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setTitle(String title) {
    }

    public void setSnippet(String snippet) {
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public LatLng getPosition() {
        return position;
    }
}
