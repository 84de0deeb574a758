/*
 * Persists each parsed debit rating. When a "DebitRating" child closes, its transaction is tied to
 * the current account, inserted, and its rated gantry groups are saved when present.
 */
package app.backup;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import app.data.BillDatabase;
import app.data.CarRecord;
import app.data.RateGroup;
import app.data.TransactionRecord;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DebitRatingRootParser extends XmlNodeHandler {
    public DebitRatingParser debitRatingParser = null;

    public DebitRatingRootParser(Context context, BillDatabase backend) {
        super(context, backend);
        debitRatingParser = new DebitRatingParser(context, backend);
        childHandlers.put("DebitRating", debitRatingParser);
    }

    /**
     * The caller must assign this before any DebitRating closes, or reading account.id throws
     * NullPointerException. finish clears it, so it has to be set again for each root element.
     */
    public CarRecord account = null;

    @Override
    public void finish(String uri, String localName,
                       String name) throws SAXException {
        account = null;
        endDocument();
    }

    @Override
    public void forwardEnd(String uri, String localName, String qName) throws SAXException {
        if ("DebitRating".equals(localName)) {
            final TransactionRecord transaction = debitRatingParser.transaction;
            final ArrayList<RateGroup> gantries = debitRatingParser.gantryList;
            transaction.carId = account.id;
            try {
                // The id returned by insertDebitInfo is stored on the record before
                // saveRatedDebitInfos receives that same record. An IOException from either call
                // is rethrown as SAXException, which ends the parse.
                transaction.id = database.insertDebitInfo(transaction);
                // A rating without a DebitGantries child leaves gantryList null, so only the
                // transaction row is written.
                if (gantries != null) {
                    database.saveRatedDebitInfos(transaction, gantries);
                }

            } catch (IOException e) {
                throw new SAXException(e);
            }
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void begin(String uri, String localName, String name,
                      Attributes attributes) throws SAXException {
        startDocument();
    }

    @Override
    public void forwardStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.forwardStart(uri, localName, qName, attributes);
    }
}
