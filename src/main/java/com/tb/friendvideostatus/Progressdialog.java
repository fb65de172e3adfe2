package com.tb.friendvideostatus;

import android.app.ProgressDialog;
import android.content.Context;

public class Progressdialog {


    /**
     * One shared slot: each show() dismisses the previous dialog first, so at most one dialog is
     * tracked.
     */
    private static ProgressDialog progressDialog;

    public static void show(Context context, String title, String body) {

        //Make sure it's dismissed first
        //OK, to dismiss the existing one from the screen.
        if (progressDialog != null)
            progressDialog.dismiss();

        //Now create a new one and show it
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(body);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismiss() {

        // The slot is cleared only while the dialog is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
