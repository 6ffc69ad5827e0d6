package app.core.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a message in a dialog with an OK button; the flag says whether a tap outside or Back may
 * close it.
 */
public class AlertHelper {

    public void showAlert(Context context, String title, String message, Boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("OK", null)
                .show();
    }
}
