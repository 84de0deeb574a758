/*
 * Collects gantry entries. Each "DebitGantryDetail" child is parsed by one shared GantryParser,
 * and when that child closes, its finished RateEntry is appended to the list created in begin. The
 * list exists only from begin until finish, which sets it back to null.
 */
package app.backup;

import android.content.Context;

import java.util.ArrayList;

import app.data.BillDatabase;
import app.data.RateEntry;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DebitGantryDetailParser extends XmlNodeHandler {
    public GantryParser gantryParser;

    public DebitGantryDetailParser(Context context, BillDatabase backend) {
        super(context, backend);
        gantryParser = new GantryParser(context, backend);
        childHandlers.put("DebitGantryDetail", gantryParser);
    }

    public ArrayList<RateEntry> gantries;

    @Override
    public void finish(String uri, String localName,
                       String name) throws SAXException {
        endDocument();
        gantries = null;
    }

    @Override
    public void forwardEnd(String uri, String localName, String qName) throws SAXException {
        // The entry is taken here because GantryParser.finish sets its gantry to null, so it must
        // be read while that child still holds it.
        if ("DebitGantryDetail".equals(localName))
            gantries.add(gantryParser.gantry);
        super.forwardEnd(uri, localName, qName);
    }

    @Override
    public void begin(String uri, String localName, String name,
                      Attributes attributes) throws SAXException {
        startDocument();
        gantries = new ArrayList<>();
    }
}
