package net.valmebex;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    
    DialogDismissListener() {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Frees the slot so the next registration error can show a dialog.
        VippieApplication.errorDialog = null;
    }
}
