/*
 * Marks the host's phone as changed whenever its length is not maxLength, or it has that length
 * but is not equal by equals to owner.phoneText, then refreshes the save button; with maxLength
 * 10, a 9-digit entry always counts as changed.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class MaxLengthWatcher implements TextWatcher {
    public final AccountFragment owner;

    public final int maxLength;

    public MaxLengthWatcher(AccountFragment owner, int maxLength) {
        this.owner = owner;
        this.maxLength = maxLength;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.phoneChanged = s.length() != maxLength || (s.length() == maxLength
                && !owner.phoneText.equals(s));
        owner.updateSaveButton();
    }
}
