/*
 * Reads one Favorite element into a FavoriteEntry. begin fills the entry from attributes, the Name
 * child supplies its name, and finish stores it in the database before releasing it.
 */
package app.backup;

import android.content.Context;

import java.io.IOException;

import app.data.BillDatabase;
import app.data.FavoriteEntry;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FavoriteParser extends XmlNodeHandler {
    public FavoriteEntry fav = null;
    public TextFieldHandler nameHandler = null;

    @Override
    public void finish(String uri, String localName, String qName) throws SAXException {
        try {
            // Runs for each Favorite whether or not it had a Name child; without one, fav.name is
            // left as FavoriteEntry initialised it.
            database.insertFavorite(fav);
        } catch (IOException ignore) {
            // a favorite that cannot be stored is skipped
        }
        fav = null;
        endDocument();
    }

    @Override
    public void forwardEnd(String uri, String localName, String qName) throws SAXException {
        if ("Name".equals(localName)) {
            fav.name = nameHandler.getText();
        }
        super.forwardEnd(uri, localName, qName);
    }

    public FavoriteParser(Context context, BillDatabase backend) {
        super(context, backend);
        nameHandler = new TextFieldHandler(context, backend);
        childHandlers.put("Name", nameHandler);
    }

    @Override
    public void begin(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        fav = new FavoriteEntry();
        // ONo, Type, Segment and Odometer must be integer strings; a missing or non-numeric value
        // throws NumberFormatException before startDocument is reached. Tag may be null.
        fav.orderNumber = Integer.parseInt(attributes.getValue("ONo"));
        fav.type = Integer.parseInt(attributes.getValue("Type"));
        fav.tag = attributes.getValue("Tag");
        fav.segment = Integer.parseInt(attributes.getValue("Segment"));
        fav.odometer = Integer.parseInt(attributes.getValue("Odometer"));
        startDocument();
    }
}
