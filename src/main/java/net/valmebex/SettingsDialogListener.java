/*
 * Handles the settings button on the registration error dialog by freeing the error-dialog slot
 * and opening SettingsActivity.
 */
package net.valmebex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import net.valmebex.settings.SettingsActivity;

final class SettingsDialogListener implements DialogInterface.OnClickListener {

    final Context context;
    
    SettingsDialogListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Clearing errorDialog lets showRegistrationError display a later error instead of
        // suppressing it.
        VippieApplication.errorDialog = null;
        context.startActivity(new Intent(context, SettingsActivity.class));
    }
    
}
