/*
 * Builds a TransactionRecord for one charge Item: the date, cost and identifiers come from
 * attributes at begin, and the location and comment come from Position and Comment children.
 * DetailsHandler reads charge when Item ends; finish does not clear it, and the next begin
 * replaces it.
 */
package app.backup;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.data.BillDatabase;
import app.data.TransactionRecord;

public class ChargeItemHandler extends XmlNodeHandler {
    public TransactionRecord charge = null;

    public TextFieldHandler positionHandler = null;
    public TextFieldHandler commentHandler = null;


    public ChargeItemHandler(Context ctx, BillDatabase db) {
        super(ctx, db);

        positionHandler = new TextFieldHandler(ctx, db);
        childHandlers.put("Position", positionHandler);

        commentHandler = new TextFieldHandler(ctx, db);
        childHandlers.put("Comment", commentHandler);
    }

    @Override
    public void begin(String uri, String element, String attr, Attributes attributes) throws SAXException {
        charge = new TransactionRecord();

        // Slashes become dashes and an end-of-day time is appended, so Date="YYYY/MM/DD" becomes
        // "YYYY-MM-DDT23:59:59"; a missing Date throws NullPointerException.
        charge.txTime = attributes.getValue("Date").replace("/", "-") + "T23:59:59";
        // Cost must parse as a double, or a NumberFormatException is thrown.
        charge.amount = Double.parseDouble(attributes.getValue("Cost"));
        charge.txBatchId = attributes.getValue("BatchID");
        charge.txNumber = attributes.getValue("ChargeNumber");

        startDocument();
    }

    @Override
    public void finish(String uri, String element, String attr) throws SAXException {
        endDocument();
    }

    @Override
    public void forwardEnd(String uri, String element, String attr) throws SAXException {
        if ("Position".equals(element))
            charge.location = positionHandler.getText();
        else if ("Comment".equals(element))
            charge.comment = commentHandler.getText();

        super.forwardEnd(uri, element, attr);
    }
}
