/*
 * Restores one account element: its Info child builds a car record that is inserted as soon as
 * Info closes, and that record, now carrying its database id, is handed to the DebitRatings,
 * BillInfos and Payments children as each one opens. Context therefore flows down through
 * forwardStart, while results come back up through forwardEnd. Info must come before those
 * siblings, or they receive null.
 */
package app.backup;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.data.BillDatabase;
import app.data.CarRecord;

public class AccountHandler extends XmlNodeHandler {
    /**
     * Set when Info ends and stays null until then; it is cleared at finish so the next account
     * cannot reuse it.
     */
    public CarRecord car = null;
    public AccountInfoHandler infoHandler = null;
    public BillInfosHandler billInfosHandler = null;
    public DebitRatingRootParser debitRatingsHandler = null;
    public CarRecordHandler paymentsHandler = null;


    public AccountHandler (Context ctx, BillDatabase db) {
        super(ctx, db);

        infoHandler = new AccountInfoHandler(context, database);
        childHandlers.put("Info", infoHandler);

        debitRatingsHandler = new DebitRatingRootParser(context, database);
        childHandlers.put("DebitRatings", debitRatingsHandler);

        billInfosHandler = new BillInfosHandler(context, database);
        childHandlers.put("BillInfos", billInfosHandler);

        paymentsHandler = new CarRecordHandler(context, database);
        childHandlers.put("Payments", paymentsHandler);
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
        // The car is assigned before super.forwardStart runs the child's begin, so the child has
        // it from the start.
        if ("DebitRatings".equals(element)) {
            debitRatingsHandler.account = car;
        }
        else if ("BillInfos".equals(element)) {
            billInfosHandler.car = car;
        } else if ("Payments".equals(element)) {
            paymentsHandler.car = car;
        }
        super.forwardStart(uri, element, attr, attributes);
    }

    @Override
    public void forwardEnd(String uri, String element, String attr) throws SAXException {
        // This runs before super.forwardEnd calls the Info handler's finish, and the returned row
        // id is written back so later children link to this car.
        if ("Info".equals(element)) {
            car = infoHandler.car;
            car.id = database.insertCar(car);

            String plate = car.plate;
            String nickname = car.nickname;
        }
        super.forwardEnd(uri, element, attr);
    }

}
