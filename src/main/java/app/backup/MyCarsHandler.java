/*
 * Root SAX handler for archives whose version sorts below "2.0". It routes the MyCars element to
 * CarListHandler and empties the database through resetDatabase at the document's first element.
 * The flag makes that reset happen once per handler instance.
 */
package app.backup;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.data.BillDatabase;

public class MyCarsHandler extends XmlNodeHandler {

    public MyCarsHandler(Context ctx, BillDatabase db) {
        super(ctx, db);

        CarListHandler carListHandler = new CarListHandler(ctx, db);
        childHandlers.put("MyCars", carListHandler);
    }

    @Override
    public void endDocument() throws SAXException {
        textBuffer = null;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    // The database is emptied at the file's first element, once the password has proved right:
    // a wrong one fails before any element.
    public boolean emptied = false;

    @Override
    public void startElement(String uri, String element, String attr, Attributes attributes) throws SAXException {
        // Reset runs before the element is routed, so every row written during this parse lands in
        // an emptied database.
        if (!emptied) {
            database.resetDatabase();
            emptied = true;
        }
        super.startElement(uri, element, attr, attributes);
    }
}
