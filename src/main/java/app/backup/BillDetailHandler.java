/*
 * Handles one BillInfo element. When it opens, a bill summary row is stored for the current car;
 * each CreditInfo child is then stored against that row, and the summary is passed to each
 * DebitDetail child. The parent must set car before begin, because the summary takes car.id.
 * Database IOExceptions are rethrown as SAXException, which stops the whole parse.
 */
package app.backup;

import android.content.Context;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.data.BillDatabase;
import app.data.CarRecord;
import app.data.DateRecord2;
import app.data.DetailRecord;

public class BillDetailHandler extends XmlNodeHandler {
    public CarRecord car = null;
    public DateRecord2 debit = null;
    public CreditInfoHandler creditInfoHandler = null;
    public DebitDetailHandler debitDetailHandler = null;

    public BillDetailHandler(Context ctx, BillDatabase db) {
        super(ctx, db);

        creditInfoHandler = new CreditInfoHandler(ctx, db);
        childHandlers.put("CreditInfo", creditInfoHandler);

        debitDetailHandler = new DebitDetailHandler(ctx, db);
        childHandlers.put("DebitDetail", debitDetailHandler);
    }



    @Override
    public void begin(String uri, String element, String attr, Attributes attributes) throws SAXException {
        // month carries the car's row id and year carries the bill row id returned below, and
        // DebitDetailHandler reads both from this summary.
        debit = new DateRecord2();

        debit.month = car.id;
        debit.dateText = attributes.getValue("TxDate");

        // Fields are filled by this fixed mapping, not by matching names: Amount into rate,
        // CreditAmount into amount, DebitAmount into total and DebitCount into level.
        debit.rate = Double.parseDouble(attributes.getValue("Amount"));
        debit.amount = Double.parseDouble(attributes.getValue("CreditAmount"));
        debit.count = Integer.parseInt(attributes.getValue("CreditCount"));
        debit.total = Double.parseDouble(attributes.getValue("DebitAmount"));
        debit.level = Integer.parseInt(attributes.getValue("DebitCount"));
        debit.enabled = false;

        try {
            // The insert happens at begin, before any child opens, so the bill id already exists
            // when CreditInfo and DebitDetail need it.
            debit.year = database.insertBillInfo(debit);
        } catch (IOException e) {
            e.getMessage();
            throw new SAXException(e);
        }

        startDocument();
    }

    @Override
    public void finish(String uri, String element, String attr) throws SAXException {
        // Cleared after each BillInfo; BillInfosHandler sets it again before the next one begins.
        car = null;
        debit = null;
        endDocument();
    }

    @Override
    public void forwardStart(String uri, String element, String attr, Attributes attributes) throws SAXException {
        // Set before super.forwardStart runs the child's begin, which reads summary.year
        // immediately.
        if ("DebitDetail".equals(element))
            debitDetailHandler.summary = debit;

        super.forwardStart(uri, element, attr, attributes);
    }

    @Override
    public void forwardEnd(String uri, String element, String attr) throws SAXException {
        if ("CreditInfo".equals(element)) {
            // Read before super.forwardEnd runs CreditInfoHandler.finish, which sets creditInfo to
            // null.
            DetailRecord credit = creditInfoHandler.creditInfo;
            try {
                credit.status = debit.year;
                database.insertCreditInfo(credit);
            } catch (IOException e) {
                e.getMessage();
                throw new SAXException(e);
            }
        }

        super.forwardEnd(uri, element, attr);
    }
}
