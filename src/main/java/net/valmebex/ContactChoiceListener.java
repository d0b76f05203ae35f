/*
 * Handles a choice in the number picker that startCall shows. The clicked index selects an entry
 * from contacts.getNumbers(), so that array must line up with the labeled list shown to the user.
 * The number and callMode go to handleNumber, and then the dialog closes.
 */
package net.valmebex;

import android.content.Context;
import android.content.DialogInterface;

import net.valmebex.contacts.ContactNumberLists;

final class ContactChoiceListener implements DialogInterface.OnClickListener {
    final ContactNumberLists contacts;
    final int                callMode;
    final Context            context;

    ContactChoiceListener(ContactNumberLists contacts, Context ctx, int mode) {
        this.contacts = contacts;
        this.context = ctx;
        this.callMode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String number = contacts.getNumbers()[which];

        VippieApplication.handleNumber(context, number, callMode);
        dialog.dismiss();
    }
}
