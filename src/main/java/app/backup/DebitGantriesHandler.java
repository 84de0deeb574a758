/*
 * Collects the RateGroup built for each DebitGantry child into a list that begin creates and
 * finish discards. Each gantry is appended when its element closes, before the child's finish
 * clears it. A parent must take the list in its own forwardEnd, because finish sets it to null.
 */
package app.backup;

import android.content.Context;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.data.BillDatabase;
import app.data.RateGroup;

public class DebitGantriesHandler extends XmlNodeHandler {
    public ArrayList<RateGroup> gantries = null;

    /**
     * This object parses and stores an array of DebitGantry nodes.
     */
    public DebitGantriesHandler(Context ctx, BillDatabase db) {
        super(ctx, db);

        gantryHandler = new DebitGantryHandler(ctx, db);
        childHandlers.put("DebitGantry", gantryHandler);
    }

    /**
     * One instance is shared by every DebitGantry element, and it builds a fresh RateGroup at each
     * begin.
     */
    public DebitGantryHandler gantryHandler;

    @Override
    public void begin(String uri, String element, String attr, Attributes attributes) throws SAXException {
        startDocument();

        // The list is created per element, so earlier lists handed to a parent are not modified.
        gantries = new ArrayList<RateGroup>();
    }

    @Override
    public void finish(String uri, String element, String attr) throws SAXException {
        gantries = null;
        endDocument();
    }

    @Override
    public void forwardEnd(String uri, String element, String attr) throws SAXException {
        if ("DebitGantry".equals(element)) {
            // A gantry subsection has finished!
            RateGroup gantry = gantryHandler.gantry;

            // Read before super.forwardEnd calls the child's finish, which sets gantry to null.
            gantries.add(gantry);

            String beginGantry = gantry.zone;
        }

        super.forwardEnd(uri, element, attr);
    }
}
