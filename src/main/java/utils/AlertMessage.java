/*
 * Shows a fixed no-connection dialog on the given context. Its single button only closes it; the
 * caller gets no callback.
 */
package utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Tells the user that there is no internet connection.
 */
public class AlertMessage {

    public static void alert(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("No Internet Connection");
        alertDialog.setMessage("Please check your internet connection and try again.");
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling just dismisses the dialog; no retry or other action follows.
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }
}
