package net.valmebex;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    
    DialogDismissListener() {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Frees the slot so the next registration error can show a dialog.
        VippieApplication.errorDialog = null;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Back, a cancel or dismissError also free the slot, unless a newer dialog holds it.
        if (VippieApplication.errorDialog == dialog) {
            VippieApplication.errorDialog = null;
        }
    }
}
