/*
 * Handles one Car element. The Info child yields a CarRecord that is inserted when Info closes,
 * and that record, with its new id, is given to the Details child so its charge items are stored
 * against this car. Info must appear before Details, or Details receives null.
 */
package app.backup;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.data.BillDatabase;
import app.data.CarRecord;

public class CarHandler extends XmlNodeHandler {
    public CarRecord car = null;
    public VehicleInfoHandler infoHandler = null;
    public DetailsHandler detailsHandler = null;

    public CarHandler(Context ctx, BillDatabase db) {
        super(ctx, db);

        infoHandler = new VehicleInfoHandler(ctx, db);
        childHandlers.put("Info", infoHandler);

        detailsHandler = new DetailsHandler(ctx, database);
        childHandlers.put("Details", detailsHandler);
    }


    @Override
    public void begin(String uri, String element, String attr, Attributes attributes) throws SAXException {
        startDocument();
    }

    @Override
    public void finish(String uri, String element, String attr) throws SAXException {
        car = null;
        endDocument();
    }

    @Override
    public void forwardStart(String uri, String element, String attr, Attributes attributes) throws SAXException {
        if ("Details".equals(element)) {
            detailsHandler.car = car;
        }
        // Calls startElement directly, which is the same routing the base forwardStart performs.
        startElement(uri, element, attr, attributes);
    }

    @Override
    public void forwardEnd(String uri, String element, String attr) throws SAXException {
        if ("Info".equals(element)) {
            // Taken before endElement runs VehicleInfoHandler.finish, which sets its car to null.
            car = infoHandler.car;
            car.id = database.insertCar(car);
        }
        endElement(uri, element, attr);
    }
}
