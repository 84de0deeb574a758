/*
 * Parses one PaymentDetail element into a MapLocation whose fields carry payment data. begin fills
 * stage, dates, bill number and amounts from attributes, and the text of the ProviderName child is
 * stored in phone. PaymentParser reads paymentDetail when the element closes, before finish sets
 * it to null.
 */
package app.backup;

import android.content.Context;

import app.data.BillDatabase;
import app.data.MapLocation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PaymentDetailParser extends XmlNodeHandler {
    public TextFieldHandler providerNameHandler = null;

    public PaymentDetailParser(Context context, BillDatabase backend) {
        super(context, backend);
        providerNameHandler= new TextFieldHandler(context, backend);
        childHandlers.put("ProviderName", providerNameHandler);
    }

    public MapLocation paymentDetail = null;

    @Override
    public void finish(String uri, String localName,
                       String name) throws SAXException {
        String title = paymentDetail.title;
        String address = paymentDetail.address;
        String date = paymentDetail.phone;
        paymentDetail = null;
        endDocument();
    }

    @Override
    public void forwardEnd(String uri, String localName, String qName) throws SAXException {
        if ("ProviderName".equals(localName)) {
            paymentDetail.phone = providerNameHandler.getText();
        }
        super.forwardEnd(uri, localName, qName);
    }

    @Override
    public void begin(String uri, String localName,
                      String name, Attributes attributes) throws SAXException {
        paymentDetail = new MapLocation();
        paymentDetail.type = Integer.parseInt(attributes.getValue("Stage"));
        paymentDetail.title = attributes.getValue("DebitStartDate");
        {
            String value = attributes.getValue("DebitEndDate");
            // An empty DebitEndDate or BillNumber becomes null, so BillNumber="" leaves website
            // null. The attribute itself must be present, or isEmpty throws NullPointerException.
            paymentDetail.address = value.isEmpty() ? null : value;
        }
        {
            String value = attributes.getValue("BillNumber");
            paymentDetail.website = value.isEmpty() ? null : value;
        }
        // PaymentAmt and OntimeDiscount are stored in latitude and longitude as doubles: "120.5"
        // parses to 120.5, while an empty value throws NumberFormatException.
        paymentDetail.latitude = Double.parseDouble(attributes.getValue("PaymentAmt"));
        paymentDetail.longitude = Double.parseDouble(attributes.getValue("OntimeDiscount"));
        startDocument();
    }

}
