/*
 * Builds a CarRecord from a Car's Info element: the plate and numbers come from attributes at
 * begin, and the password and nickname from PassWord and Nickname text children. CarHandler takes
 * car before finish sets it to null.
 */
package app.backup;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.data.BillDatabase;
import app.data.CarRecord;

public class VehicleInfoHandler extends XmlNodeHandler {
    public CarRecord car = null;

    public TextFieldHandler passwordHandler = null;
    public TextFieldHandler nicknameHandler = null;


    public VehicleInfoHandler(Context ctx, BillDatabase db) {
        super(ctx, db);

        passwordHandler = new TextFieldHandler(ctx, database);
        childHandlers.put("PassWord", passwordHandler);

        nicknameHandler = new TextFieldHandler(ctx, db);
        childHandlers.put("Nickname", nicknameHandler);
    }

    @Override
    public void begin(String uri, String element, String attr, Attributes attributes) throws SAXException {
        car = new CarRecord();

        car.plate = attributes.getValue("Plate");
        // Balance, Arrears and Overdue must be whole numbers, or parseInt throws
        // NumberFormatException.
        car.balance = Integer.parseInt(attributes.getValue("Balance"));
        car.oweAmount = Integer.parseInt(attributes.getValue("Arrears"));
        car.notPay = Integer.parseInt(attributes.getValue("Overdue"));
        // Only an eTag of exactly 1 gives "E"; values such as 0 or 2 give "N", and a non-numeric
        // value throws.
        car.identityId = (Integer.parseInt(attributes.getValue("eTag")) == 1
                ? "E" : "N");

        startDocument();
    }

    @Override
    public void finish(String uri, String element, String attr) throws SAXException {
        car = null;
        endDocument();
    }

    @Override
    public void forwardEnd(String uri, String element, String attr) throws SAXException {
        // Read before super.forwardEnd finishes the text child and drops its buffer.
        if ("PassWord".equals(element))
            car.password = passwordHandler.getText();
        else if ("Nickname".equals(element))
            car.nickname = nicknameHandler.getText();

        super.forwardEnd(uri, element, attr);
    }
}
