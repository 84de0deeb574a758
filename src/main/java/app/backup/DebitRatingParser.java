/*
 * Builds one TransactionRecord per DebitRating element. begin creates it from the element's
 * attributes and hands the same object to RatingDetailParser, which fills more fields into it.
 * forwardEnd copies text from the RatingStatus, RatingStatusMsg, Location and Comment children as
 * each one closes, and takes gantryList from the DebitGantries child. Callers read transaction and
 * gantryList after the children close and before finish resets both to null.
 */
package app.backup;

import android.content.Context;

import java.util.ArrayList;

import app.data.BillDatabase;
import app.data.RateGroup;
import app.data.TransactionRecord;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DebitRatingParser extends XmlNodeHandler {
    public TextFieldHandler ratingStatusHandler = null;
    public TextFieldHandler ratingStatusMsgHandler = null;
    public TextFieldHandler locationHandler = null;
    public TextFieldHandler commentHandler = null;
    public RatingDetailParser ratingDetailParser = null;
    public DebitGantriesHandler debitGantriesParser = null;

    public DebitRatingParser(Context context, BillDatabase backend) {
        super(context, backend);
        debitGantriesParser = new DebitGantriesHandler(context, backend);
        childHandlers.put("DebitGantries", debitGantriesParser);

        ratingDetailParser = new RatingDetailParser(context, backend);
        childHandlers.put("RatingDetail", ratingDetailParser);

        ratingStatusHandler = new TextFieldHandler(context, backend);
        childHandlers.put("RatingStatus", ratingStatusHandler);
        ratingStatusMsgHandler = new TextFieldHandler(context, backend);
        childHandlers.put("RatingStatusMsg", ratingStatusMsgHandler);
        locationHandler = new TextFieldHandler(context, backend);
        childHandlers.put("Location", locationHandler);
        commentHandler = new TextFieldHandler(context, backend);
        childHandlers.put("Comment", commentHandler);
    }

    public TransactionRecord transaction = null;
    public ArrayList<RateGroup> gantryList = null;
    @Override
    public void finish(String uri, String localName,
                       String name) throws SAXException {
        transaction = null;
        gantryList = null;
        endDocument();
    }

    @Override
    public void forwardEnd(String uri, String localName, String qName) throws SAXException {
        // Each branch writes into the record from begin, so these children are only valid inside
        // an open DebitRating element.
        if ("RatingStatus".equals(localName))
            transaction.ratingStatus = ratingStatusHandler.getText();
        else if ("RatingStatusMsg".equals(localName))
            transaction.ratingStatusMsg = ratingStatusMsgHandler.getText();
        else if ("Location".equals(localName))
            transaction.location = locationHandler.getText();
        else if ("Comment".equals(localName))
            transaction.comment = commentHandler.getText();
        else if ("DebitGantries".equals(localName)) {
            // Only the reference is kept; gantryList is whatever DebitGantriesHandler holds when
            // its element closes.
            gantryList = debitGantriesParser.gantries;
        }
        super.forwardEnd(uri, localName, qName);
    }

    @Override
    public void begin(String uri, String localName, String name,
                      Attributes attributes) throws SAXException {
        startDocument();
        transaction = new TransactionRecord();
        transaction.txTime = attributes.getValue("TxTime");
        {
            // Optional ids turn an empty string into null: TxBatchId="" gives null and
            // TxBatchId="B7" gives "B7". A missing attribute makes getValue return null, and
            // isEmpty then throws NullPointerException.
            String value = attributes.getValue("TxBatchId");
            transaction.txBatchId = value.isEmpty() ? null : value;
        }
        // BarStatus, Amount, Miles and OntimeDiscount must be present and numeric, otherwise the
        // parse exception escapes from begin.
        transaction.barStatus = Integer.parseInt(attributes.getValue("BarStatus"));
        transaction.amount = Double.parseDouble(attributes.getValue("Amount"));
        transaction.miles = Double.parseDouble(attributes.getValue("Miles"));
        transaction.ontimeDiscount = Double.parseDouble(attributes.getValue("OntimeDiscount"));
        // parseBoolean gives true only for "true" in any letter case, so "TRUE" gives true, while
        // "1" or a missing attribute gives false.
        transaction.isOntimeDiscount = Boolean.parseBoolean(attributes.getValue("IsOntimeDiscount"));
        {
            String value = attributes.getValue("TxNumber");
            transaction.txNumber = value.isEmpty() ? null : value;
        }
        {
            String value = attributes.getValue("AccTxIdDebit");
            transaction.accTxIdDebit = value.isEmpty() ? null : value;
        }
        {
            String value = attributes.getValue("AccTxTypeId");
            transaction.accTxTypeId = value.isEmpty() ? null : value;
        }
        // This must come after the fields above so that RatingDetailParser writes into this same
        // record; it replaces any record left from the previous DebitRating.
        ratingDetailParser.debitRating = transaction;
    }
}
