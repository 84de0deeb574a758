package app.backup;

import android.content.Context;

import org.xml.sax.SAXException;

import app.data.BillDatabase;

public class MyCarsHandler extends XmlNodeHandler {

    public MyCarsHandler(Context ctx, BillDatabase db) {
        super(ctx, db);

        database.resetDatabase();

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

}
