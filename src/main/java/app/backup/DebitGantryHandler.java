/*
 * Builds one RateGroup per DebitGantry element: times, amount and miles come from attributes, the
 * begin and end names from text children, and the rate list from a DebitGantryDetails child.
 * DebitGantriesHandler reads gantry when the element closes, and finish then sets it to null, so
 * the record exists only between begin and finish.
 */
package app.backup;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.data.BillDatabase;
import app.data.RateGroup;

public class DebitGantryHandler extends XmlNodeHandler {
    public RateGroup gantry;

    public TextFieldHandler beginGantryHandler;
    public TextFieldHandler endGantryHandler;
    public DebitGantryDetailParser gantryDetailsHandler;

    public DebitGantryHandler(Context ctx, BillDatabase db) {
        super(ctx, db);

        beginGantryHandler = new TextFieldHandler(ctx, db);
        childHandlers.put("BeginGantry", beginGantryHandler);

        endGantryHandler = new TextFieldHandler(ctx, db);
        childHandlers.put("EndGantry", endGantryHandler);

        gantryDetailsHandler = new DebitGantryDetailParser(ctx, db);
        childHandlers.put("DebitGantryDetails", gantryDetailsHandler);
    }

    @Override
    public void begin(String uri, String element, String attr, Attributes attributes) throws SAXException {
        gantry = new RateGroup();

        // Fields follow this fixed mapping: TxBegingTime into zone, TxEndTime into category,
        // ListAmount into extraFee and ListMiles into baseFee; the two numbers must parse as
        // doubles.
        gantry.zone = attributes.getValue("TxBegingTime");
        gantry.category = attributes.getValue("TxEndTime");
        gantry.extraFee = Double.parseDouble(attributes.getValue("ListAmount"));
        gantry.baseFee = Double.parseDouble(attributes.getValue("ListMiles"));

        String value = attributes.getValue("TxBatchId");
        // An empty TxBatchId becomes null, but the attribute must be present.
        gantry.notice = value.isEmpty() ? null : value;

        startDocument();
    }

    @Override
    public void finish(String uri, String element, String attr) throws SAXException {
        gantry = null;
        endDocument();
    }

    @Override
    public void forwardEnd(String uri, String element, String attr) throws SAXException {
        // Each child's value is read here, before super.forwardEnd runs that child's finish; a
        // text child with no text yields null.
        if ("BeginGantry".equals(element))
            gantry.title = beginGantryHandler.getText();
        else if ("EndGantry".equals(element))
            gantry.subtitle = endGantryHandler.getText();
        else if ("DebitGantryDetails".equals(element))
            gantry.rates = gantryDetailsHandler.gantries;

        super.forwardEnd(uri, element, attr);
    }

}
