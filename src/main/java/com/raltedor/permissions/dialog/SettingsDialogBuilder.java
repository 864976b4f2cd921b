/*
 * Collects a title, button texts, a negative action and a request code through chained setters.
 * build then turns them into a non-cancelable AlertDialog, wrapped in SettingsDialog, which
 * exposes only show. The positive button opens this app's details page in the system settings.
 */
package com.raltedor.permissions.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Builder of the dialog that sends the user to this app's settings screen to grant a permission
 * that may no longer be requested. The settings screen is started for a result with the request
 * code, so the activity learns in {@code onActivityResult} that the user came back.
 */
public class SettingsDialogBuilder {

    private final Activity activity;
    private final String rationale;
    private String title;
    private String positiveButton;
    private String negativeButton;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * Stays 0 unless setRequestCode is called; this is the code onActivityResult will receive.
     */
    private int requestCode;

    /**
     * Activity and rationale are fixed here, and the other fields may be set in any order before
     * build.
     */
    public SettingsDialogBuilder(Activity activity, String rationale) {
        this.activity = activity;
        this.rationale = rationale;
    }

    /** The title. */
    public SettingsDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** The text of the button that opens the settings screen. */
    public SettingsDialogBuilder setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
        return this;
    }

    /** The text and action (may be null) of the button that closes the dialog. */
    public SettingsDialogBuilder setNegativeButton(String negativeButton, DialogInterface.OnClickListener listener) {
        this.negativeButton = negativeButton;
        this.negativeListener = listener;
        return this;
    }

    /** The request code the settings screen is started with. */
    public SettingsDialogBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Builds the dialog. */
    public SettingsDialog build() {
        // Each call builds a new dialog from the current fields. Setter calls made afterwards do
        // not reach dialogs already built.
        return new SettingsDialog(new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(positiveButton, (dialog, which) -> {
                    // The package URI names this app, so settings opens this app's own details
                    // page.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    // Started for a result, so the activity gets onActivityResult with requestCode
                    // when the user returns. Pressing any button also closes the dialog.
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeButton(negativeButton, negativeListener)
                .create());
    }

    /** The built dialog. */
    public static class SettingsDialog {

        private final AlertDialog dialog;

        /**
         * Package-private, so dialogs come only from build.
         */
        SettingsDialog(AlertDialog dialog) {
            this.dialog = dialog;
        }

        /** Shows the dialog. */
        public void show() {
            dialog.show();
        }
    }
}
