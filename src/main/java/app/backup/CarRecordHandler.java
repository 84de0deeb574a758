/*
 * Handles one car element during restore and hands each "Payment" child to a PaymentParser. Before
 * such a child is forwarded, it points that parser's account at this handler's current car, so the
 * payment attaches to the car being parsed.
 */
package app.backup;

import android.content.Context;

import app.data.BillDatabase;
import app.data.CarRecord;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CarRecordHandler extends XmlNodeHandler {
	public CarRecord car;
	public PaymentParser paymentHandler;

	public CarRecordHandler(Context context, BillDatabase database) {
		super(context, database);

		paymentHandler = new PaymentParser(context, database);
		childHandlers.put("Payment", paymentHandler);
	}

	@Override
	public void forwardStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("Payment".equals(localName)) {
			paymentHandler.account = car;
		}

		super.forwardStart(uri, localName, qName, attributes);
	}
}
