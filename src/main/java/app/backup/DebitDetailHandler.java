/*
 * Stores one DebitDetail of a bill. begin builds a LocationInfo from attributes; the children add
 * a message text and, through DebitRatingParser, a charge with its gantry list; finish writes
 * everything. summary, set by BillDetailHandler before begin, supplies the bill row id in year and
 * the car row id in month. When a charge is present it is inserted first, so the detail row can
 * carry its id in free, and all working fields are reset at finish.
 */
package app.backup;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.data.BillDatabase;
import app.data.DateRecord2;
import app.data.LocationInfo;
import app.data.RateGroup;
import app.data.TransactionRecord;

public class DebitDetailHandler extends XmlNodeHandler {
    public LocationInfo debitDetail = null;
    /**
     * Must be set before begin, because begin reads summary.year immediately.
     */
    public DateRecord2 summary = null;

    public TransactionRecord charge = null;
    public ArrayList<RateGroup> gantries = null;

    public TextFieldHandler debitDetailMsgHandler = null;
    public DebitRatingParser debitRatingHandler = null;


    public DebitDetailHandler(Context ctx, BillDatabase db) {
        super(ctx, db);

        debitDetailMsgHandler = new TextFieldHandler(ctx, db);
        childHandlers.put("DebitDetailMsg", debitDetailMsgHandler);

        debitRatingHandler = new DebitRatingParser (ctx, db);
        childHandlers.put("DebitRating", debitRatingHandler);
    }

    @Override
    public void begin(String uri, String element, String attr, Attributes attributes) throws SAXException {
        debitDetail = new LocationInfo();
        // count links this detail to its bill row id.
        debitDetail.count = summary.year;

        debitDetail.busy = Integer.parseInt(attributes.getValue("Stage"));
        debitDetail.city = attributes.getValue("DebitStartDate");

        // An empty DebitEndDate or BillNumber is stored as null, but the attribute itself must be
        // present because isEmpty is called on it.
        String value = attributes.getValue("DebitEndDate");
        debitDetail.district = value.isEmpty() ? null : value;

        value = attributes.getValue("BillNumber");
        debitDetail.address = value.isEmpty() ? null : value;

        // DebitAmt and OntimeDiscount must parse as doubles and are stored in latitude and
        // longitude.
        debitDetail.latitude = Double.parseDouble(attributes.getValue("DebitAmt"));
        debitDetail.longitude = Double.parseDouble(attributes.getValue("OntimeDiscount"));

        startDocument();
    }

    @Override
    public void finish(String uri, String element, String attr) throws SAXException {
        try
        {
            // With no DebitRating child there is no charge, and the detail row is written without
            // a charge id in free.
            if (charge != null) {
                String date = charge.txTime;
                double cost = charge.amount;

                charge.carId = summary.month;
                charge.billId = summary.year;

                // The returned id is needed both by saveRatedDebitInfos and as the detail's link
                // in free, so this insert must come first.
                charge.id = database.insertDebitInfo(charge);

                if (gantries != null) {
                    int kount = gantries.size();
                    database.saveRatedDebitInfos(charge, gantries);
                }

                debitDetail.free = charge.id;
            }


            // This runs whether or not a charge was present.
            database.insertDebitDetail(database.getWritableDatabase(), debitDetail);

            String neighborhood = debitDetail.city;
            int count = debitDetail.free;
        }
        catch (IOException e) {
            throw new SAXException(e);
        }

        // Reset so that a following DebitDetail without its own DebitRating does not reinsert this
        // charge or its gantries.
        gantries = null;
        charge = null;
        debitDetail = null;
        endDocument();
    }

    @Override
    public void forwardStart(String uri, String element, String attr, Attributes attributes) throws SAXException {
        super.forwardStart(uri, element, attr, attributes);
    }

    @Override
    public void forwardEnd(String uri, String element, String attr) throws SAXException {
        // Both values are taken before endElement runs the child's finish.
        if ("DebitDetailMsg".equals(element)) {
            debitDetail.phone = debitDetailMsgHandler.getText();
        }
        else if ("DebitRating".equals(element)) {
            charge = debitRatingHandler.transaction;
            gantries = debitRatingHandler.gantryList;
        }

        endElement(uri, element, attr);
    }
}
