// A stand-in (in stubs/) for Google Play services' ConnectionResult, which can't be had here.
// It only carries the status code the app compares against; it draws nothing.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
