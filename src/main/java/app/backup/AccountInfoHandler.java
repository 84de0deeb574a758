/*
 * Builds one CarRecord from an account's Info element: strings and whole numbers come from
 * attributes when it opens, and the nickname comes from a Nickname child's text. The parent reads
 * car when Info ends; finish leaves car set, and the next begin replaces it.
 */
package app.backup;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.data.BillDatabase;
import app.data.CarRecord;

public class AccountInfoHandler extends XmlNodeHandler {
    public CarRecord car = null;

    public TextFieldHandler nicknameHandler = null;

    public AccountInfoHandler(Context ctx, BillDatabase db) {
        super(ctx, db);

        nicknameHandler = new TextFieldHandler(context, database);
        childHandlers.put("Nickname", nicknameHandler);
    }


    @Override
    public void begin(String uri, String element, String attr, Attributes attributes) throws SAXException {
        car = new CarRecord();

        car.plate = attributes.getValue("Plate");
        car.password = attributes.getValue("Password");
        car.identityId = attributes.getValue("IdentityId");
        // parseInt throws NumberFormatException when an attribute is missing or is not a whole
        // number; for example, ONo="3" gives 3.
        car.oNo = Integer.parseInt(attributes.getValue("ONo"));
        // A car never synced has no balance, which the backup writes as "null".
        String balance = attributes.getValue("Balance");
        // Any other value must parse as a whole number; for example, "350" gives 350.
        car.balance = "null".equals(balance) ? null : Integer.parseInt(balance);
        car.trialBalance = Integer.parseInt(attributes.getValue("TrialBalance"));
        car.oweAmount = Integer.parseInt(attributes.getValue("OweAmt"));
        car.notPay = Integer.parseInt(attributes.getValue("NotPay"));

        startDocument();
    }

    @Override
    public void finish(String uri, String element, String attr) throws SAXException {
        endDocument();
    }

    @Override
    public void forwardEnd(String uri, String element, String attr) throws SAXException {
        // getText is read before super.forwardEnd finishes the child and drops its buffer, and an
        // empty Nickname yields null.
        if ("Nickname".equals(element))
            car.nickname = nicknameHandler.getText();

        super.forwardEnd(uri, element, attr);
    }
}
