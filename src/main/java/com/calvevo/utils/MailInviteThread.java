/*
 * Runs General.sendInviteByMail on its own thread, using the context, address and sender name
 * captured at construction.
 */
package com.calvevo.utils;

import android.content.Context;

class MailInviteThread extends Thread {

    private final Context context;
    private final String theMail;
    private final String myName;

    MailInviteThread(MailInviteClickListener mailInviteClickListener,
                     Context context, String theMail, String myName) {
        super();
        this.context = context;
        this.theMail = theMail;
        this.myName = myName;
    }

    @Override
    public void run() {
        try {
            General.sendInviteByMail(context, theMail, myName);
        } finally {
            // Runs whether the send returns or throws. It sets this thread's own interrupt flag,
            // and any exception still propagates afterwards.
            this.interrupt();
        }

    }

}
