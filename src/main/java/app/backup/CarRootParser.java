/*
 * Handles the root element of a car backup. It registers an AccountHandler for each "Car" child
 * element, calls startDocument when its own element opens and calls endDocument when it closes.
 */
package app.backup;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.data.BillDatabase;

public class CarRootParser extends XmlNodeHandler {
    public CarRootParser(Context context, BillDatabase backend) {
        super(context, backend);
        AccountHandler accountHandler = new AccountHandler(context, database);
        childHandlers.put("Car", accountHandler);
    }

    @Override
    public void finish(String uri, String localName,
                       String name) throws SAXException {
        endDocument();
    }

    @Override
    public void begin(String uri, String localName, String name,
                      Attributes attributes) throws SAXException {
        startDocument();
    }
}
