/*
 * Registers one reused CarHandler for every Car element, and all routing is left to the base
 * class.
 */
package app.backup;

import android.content.Context;

import app.data.BillDatabase;

public class CarListHandler  extends XmlNodeHandler{

    public CarListHandler(Context ctx, BillDatabase db) {
        super(ctx, db);

        CarHandler carHandler = new CarHandler(ctx, db);
        childHandlers.put("Car", carHandler);
    }

}
