/*
 * Turns a DebitGantryDetail element into a RateEntry. begin builds the entry from attributes, the
 * text of the GantryName child goes into start, and finish discards the entry, so an enclosing
 * parser must read gantry before then.
 */
package app.backup;

import android.content.Context;

import app.data.BillDatabase;
import app.data.RateEntry;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GantryParser extends XmlNodeHandler {
    public TextFieldHandler gantryNameHandler;

    public GantryParser(Context context, BillDatabase backend) {
        super(context, backend);
        gantryNameHandler = new TextFieldHandler(context, backend);
        childHandlers.put("GantryName", gantryNameHandler);
    }

    public RateEntry gantry;

    @Override
    public void finish(String uri, String localName,
                       String name) throws SAXException {
        gantry = null;
        endDocument();
    }

    @Override
    public void forwardEnd(String uri, String localName, String qName) throws SAXException {
        if ("GantryName".equals(localName))
            gantry.start = gantryNameHandler.getText();
        super.forwardEnd(uri, localName, qName);
    }

    @Override
    public void begin(String uri, String localName, String name,
                      Attributes attributes) throws SAXException {
        startDocument();
        gantry = new RateEntry();
        // DebitGantryId maps to kind, DirectionName to label and TransactionTime to end.
        // GantryMileage, RegularPrice and DiscountPrice map to fee, discount and total. The id and
        // the three prices must parse as numbers, or begin throws before the entry is complete.
        gantry.kind = Integer.parseInt(attributes.getValue("DebitGantryId"));
        gantry.label = attributes.getValue("DirectionName");
        gantry.end = attributes.getValue("TransactionTime");
        gantry.fee = Double.parseDouble(attributes.getValue("GantryMileage"));
        gantry.discount = Double.parseDouble(attributes.getValue("RegularPrice"));
        gantry.total = Double.parseDouble(attributes.getValue("DiscountPrice"));
    }
}
