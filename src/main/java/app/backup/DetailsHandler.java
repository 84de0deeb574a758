/*
 * Stores the charge Items of one car's Details element. CarHandler sets car before begin. As each
 * Item closes, the charge built by ChargeItemHandler receives the car id and a barStatus of 1, and
 * is inserted unless it lacks a BatchID or its time contains "~".
 */
package app.backup;

import android.content.Context;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.data.BillDatabase;
import app.data.CarRecord;
import app.data.TransactionRecord;

public class DetailsHandler extends XmlNodeHandler {
    public CarRecord car = null;

    public ChargeItemHandler itemHandler = null;


    public DetailsHandler(Context ctx, BillDatabase db) {
        super(ctx, db);

        itemHandler = new ChargeItemHandler(ctx, db);
        childHandlers.put("Item", itemHandler);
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
    public void forwardEnd(String uri, String element, String attr) throws SAXException {
        if ("Item".equals(element)) {
            // Read before super.forwardEnd runs the item handler's finish.
            TransactionRecord charge = itemHandler.charge;

            charge.carId = car.id;
            charge.barStatus = 1;

            // A missing BatchID leaves txBatchId null and the item is dropped; so is an item whose
            // Date contained "~", because begin copied Date into txTime.
            if (charge.txBatchId != null) try {
                if (!charge.txTime.contains("~"))
                    database.insertDebitInfo(charge);
            } catch (IOException e) {
                throw new SAXException(e);
            }
        }

        super.forwardEnd(uri, element, attr);
    }
}
