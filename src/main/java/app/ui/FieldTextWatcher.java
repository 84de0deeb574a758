package app.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * 文字變化監聽
 */
public class FieldTextWatcher implements TextWatcher {
    public final int length;
    public final AccountFragment owner;

    public FieldTextWatcher(AccountFragment owner, int length) {
        this.owner = owner;
        this.length = length;
    }
    @Override
    public void afterTextChanged(Editable s) {
        // nameChanged becomes false only when the text has exactly `length` characters and is
        // nameText again. Every other text sets it to true.
        if ((s.length() == length)
                && (s.length() != length || this.owner.nameText.equals(s.toString()))) {
            this.owner.nameChanged = false;
        } else {
            this.owner.nameChanged = true;
        }
        Context context = AccountFragment.appContext;
        // Called on every edit so the save button follows nameChanged.
        this.owner.updateSaveButton();
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
