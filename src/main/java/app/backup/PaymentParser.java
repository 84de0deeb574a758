/*
 * Reads one Payment element for a given account and stores it with its detail lines. begin creates
 * a DateRecord and an empty detail list, and forwardEnd collects the PaymentAmtMsg text and each
 * finished PaymentDetail. finish inserts the payment, links the details to the returned key and
 * saves them together.
 */
package app.backup;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import app.data.BillDatabase;
import app.data.CarRecord;
import app.data.DateRecord;
import app.data.MapLocation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PaymentParser extends XmlNodeHandler {
    /**
     * The caller sets this before begin, which reads account.id. finish clears it, so it must be
     * set again for each Payment element.
     */
    public CarRecord account;

    public PaymentParser(Context context, BillDatabase backend) {
        super(context, backend);
        paymentAmtMsgHandler = new TextFieldHandler(context, backend);
        childHandlers.put("PaymentAmtMsg", paymentAmtMsgHandler);
        paymentDetailParser = new PaymentDetailParser(context, backend);
        childHandlers.put("PaymentDetail", paymentDetailParser);
    }

    public DateRecord payment = null;
    public ArrayList<MapLocation> paymentDetails = null;

    public TextFieldHandler paymentAmtMsgHandler = null;
    public PaymentDetailParser paymentDetailParser = null;


    @Override
    public void finish(String uri, String localName,
                       String name) throws SAXException {
        try {
            // The result of insertPayment is kept in rank and copied into each detail's sortOrder,
            // so a result of 42 gives every detail sortOrder 42. An IOException aborts the parse
            // as SAXException.
            payment.rank = database.insertPayment(payment);
            for (MapLocation details : paymentDetails) {
                details.sortOrder = payment.rank;
            }
            database.savePaymentDetails(paymentDetails);
        } catch (IOException e) {
            throw new SAXException(e);
        }
        payment = null;
        account = null;

        endDocument();
    }

    @Override
    public void forwardEnd(String uri, String localName, String qName) throws SAXException {
        if ("PaymentAmtMsg".equals(localName)) {
            payment.code = paymentAmtMsgHandler.getText();
        } else if ("PaymentDetail".equals(localName)) {
            paymentDetails.add(paymentDetailParser.paymentDetail);
        }
        super.forwardEnd(uri, localName, qName);
    }

    @Override
    public void begin(String uri, String localName,
                      String name, Attributes attributes) throws SAXException {
        payment = new DateRecord();
        paymentDetails = new ArrayList<>();
        payment.count = account.id;
        payment.name = attributes.getValue("PaymentDate");
        payment.rating = Double.parseDouble(attributes.getValue("PaymentAmt"));
        payment.note = attributes.getValue("BillNumber");
        startDocument();
    }
}
