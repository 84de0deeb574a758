/*
 * After the car edit dialog saves a car, starts a car-link sync task and retitles the host screen
 * with the car's nickname, falling back to the plate only when the nickname is null.
 */
package app.ui;

import app.data.CarRecord;
import app.dialog.CarEditDialog;

public class CarTitleListener implements CarEditDialog.OnCarSavedListener {
    public final CarDetailFragment host;

    public CarTitleListener(CarDetailFragment host) {
        this.host = host;
    }
    @Override
    public void onCarSaved(CarRecord car) {
        new CarDetailFragment.CarLinkSyncTask(host.getContext()).execute();
        String carTitle = car.nickname;
        if (carTitle == null) {
            host.setTitle(car.plate);
        } else {
            host.setTitle(carTitle);
        }
    }
}
