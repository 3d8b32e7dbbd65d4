// A stand-in (in stubs/) for Google Play services' GoogleApiAvailability, which can't be had here.
// It answers that the services are present; its error dialog is a plain AlertDialog. It draws nothing itself.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity)
                .setMessage("Сервисы Google Play недоступны (код " + errorCode + ")")
                .setOnCancelListener(cancelListener)
                .create();
    }
}
