/*
 * After a car is saved in the edit dialog, starts the background task that updates car links, then
 * asks the owning fragment for an update.
 */
package app.ui;

import app.data.CarRecord;
import app.dialog.CarEditDialog;

public class HomeResultCallback implements CarEditDialog.OnCarSavedListener {
    public final EtcManagerFragment owner;

    public HomeResultCallback(EtcManagerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCarSaved(CarRecord record) {
        new EtcManagerFragment.UpdateCarLinksTask(this.owner.getContext()).execute();
        this.owner.requestEtcUpdate();
    }
}
