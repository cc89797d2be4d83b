/*
 * Handles the invite dialog's send button. It reads the address, rejects an empty or malformed one
 * with a toast, and otherwise starts a MailInviteThread so the invitation is sent off the UI
 * thread.
 */
package com.calvevo.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class MailInviteClickListener implements View.OnClickListener {

    private final EditText mailInput;
    private final Context context;
    private final Dialog dialog;
    private final String myName;

    MailInviteClickListener(EditText et, Context context, Dialog dialog,
                            String myName) {
        this.mailInput = et;
        this.context = context;
        this.dialog = dialog;
        this.myName = myName;
    }

    @Override
    public void onClick(View v) {
        String theMail = mailInput.getText().toString();
        // An empty field only shows a toast and leaves the dialog open, so the user can type an
        // address.
        if (theMail.equals("")) {
            Toast.makeText(context, "mail text empty?", Toast.LENGTH_LONG)
                    .show();
        } else {
            if (!General.checkMail(theMail)) {
                Toast.makeText(context, "invalid mail", Toast.LENGTH_LONG).show();
            } else {
                // The toast shows right after start(), before the send finishes and whether or not
                // it succeeds.
                new MailInviteThread(this, context, theMail, myName).start();
                Toast.makeText(context, "mail invitation sent", Toast.LENGTH_LONG)
                        .show();
            }
            // Reached for invalid and valid addresses alike.
            dialog.dismiss();
        }
    }

}
