/*
 * Shows a modal message whose title and text are passed through the fragment arguments, and the
 * title also picks the buttons. A caller builds it with newInstance, may set a target fragment and
 * request code, then shows it. onCreateDialog reads the arguments back, and a Yes or No click goes
 * through onClick to sendResult, which passes the answer straight to the target's
 * onActivityResult.
 */
package com.quaderen.sedelnikoff.phototracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

// Standard dialogs, chosen by title:
// ARG_CONFIRM: Yes/No
// ARG_WARNING: OK

public class AlertFragment extends DialogFragment
        implements DialogInterface.OnClickListener{
    public static final String ARG_CONFIRM = "Confirmation";
    public static final String ARG_WARNING = "Warning!";
    public static final String EXTRA_YESNO = "YESNO";
    public static final String EXTRA_TITLE = "TITLE",
        EXTRA_MSG = "MSG";
    String mTitle, mMsg;

    // ###########
    // # Methods #
    // ###########
    public static AlertFragment newInstance(String Title, String Msg){
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_TITLE, Title);
        args.putSerializable(EXTRA_MSG, Msg);
        AlertFragment cfrag = new AlertFragment();
        cfrag.setArguments(args);
        return cfrag;
    }

    // #####################
    // # Dialog life cycle #
    // #####################
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        mTitle = (String) getArguments().getSerializable(EXTRA_TITLE);
        mMsg = (String) getArguments().getSerializable(EXTRA_MSG);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTitle);
        builder.setMessage(mMsg);
        // The title string is both shown to the user and used to choose the buttons, so any other
        // title gets no buttons, and editing either constant changes the visible text too.
        switch (mTitle){
            case ARG_CONFIRM:
                builder.setPositiveButton(android.R.string.yes, this);
                builder.setNegativeButton(android.R.string.no, this);
                break;
            case ARG_WARNING:
                // A null listener means OK only dismisses the dialog, so a warning never reports
                // back to the target.
                builder.setPositiveButton(android.R.string.ok, null);
                break;
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                sendResult(true);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                sendResult(false);
                break;
        }
    }

    private void sendResult(boolean flag){
        // With no target fragment set, the answer is dropped silently.
        if (getTargetFragment() == null) return;
        Intent i = new Intent();
        i.putExtra(EXTRA_YESNO, flag);
        // Yes and No both arrive as RESULT_OK, so the target must read the EXTRA_YESNO boolean to
        // tell them apart.
        getTargetFragment().onActivityResult(getTargetRequestCode(),
                Activity.RESULT_OK, i);
    }
}
