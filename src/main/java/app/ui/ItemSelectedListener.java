/*
 * Whenever the car edit dialog saves a record, the owner's adapter reloads using its current
 * loading value.
 */
package app.ui;

import app.data.CarRecord;
import app.dialog.CarEditDialog;

public class ItemSelectedListener implements CarEditDialog.OnCarSavedListener {

    public final EtcManagerFragment owner;

    public ItemSelectedListener(EtcManagerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCarSaved(CarRecord record) {
        owner.adapter.reload(owner.adapter.loading);
    }
}
