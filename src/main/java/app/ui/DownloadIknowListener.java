/*
 * Acts on the answer to a dialog offering another app. A negative answer does nothing. A positive
 * one opens the app's store page through the held fragment, first as a market link and then as a
 * web link.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.dialog.AlertDialogFragment;

/**
 * Answers the offer to get the companion app (package "com.lorrinor"): OK opens its store listing,
 * in the store app when there is one, else in the web store.
 */
public class DownloadIknowListener implements AlertDialogFragment.AlertDialogListener {
    public final Fragment fragment;

    public DownloadIknowListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClicked(boolean ok) {
        if (!ok) {
            return;
        }
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorrinor")));
        } catch (ActivityNotFoundException e) {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.lorrinor")));
        }
    }

    @Override
    public String getButtonText(boolean left) {
        return null;
    }
}
