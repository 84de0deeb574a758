/*
 * Handles the feedback dialog. On the positive button it opens a chooser for an email-send intent
 * with fixed recipients and subject, started from the owning fragment. The negative button does
 * nothing.
 */
package app.ui;

import android.content.Intent;

import app.dialog.AlertDialogFragment;

public class FeedbackEmailCallback implements AlertDialogFragment.AlertDialogListener {
    public final MoreFragment owner;

    public FeedbackEmailCallback(final MoreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onButtonClicked(final boolean b) {
        if (!b) {
            return;
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@mail.example", "service@mail.example"});
        intent.putExtra("android.intent.extra.SUBJECT", "[建議/問題] ezETC");
        intent.setType("message/rfc822");
        owner.startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

    @Override
    public String getButtonText(final boolean b) {
        // Only the positive button gets a label; null is returned for the other one.
        if (b) {
            return "確定回報";
        }
        return null;
    }
}
