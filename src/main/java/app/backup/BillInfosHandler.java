/*
 * Routes each BillInfo of a BillInfos block to one reused BillDetailHandler, handing down the
 * account's car before each bill begins.
 */
package app.backup;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.data.BillDatabase;
import app.data.CarRecord;

public class BillInfosHandler extends XmlNodeHandler {
    public CarRecord car = null;

    public BillDetailHandler billDetailHandler = null;

    public BillInfosHandler(Context ctx, BillDatabase db) {
        super(ctx, db);

        billDetailHandler = new BillDetailHandler(ctx, db);
        childHandlers.put("BillInfo", billDetailHandler);
    }

    /**
     * Only delegates, because the bill rows are written by BillDetailHandler itself.
     */
    @Override
    public void forwardEnd(String uri, String element, String attr) throws SAXException {
        super.forwardEnd(uri, element, attr);
    }

    @Override
    public void forwardStart(String uri, String element, String attr, Attributes attributes) throws SAXException {
        // This must precede super.forwardStart, which runs the child's begin, and that begin reads
        // car.id.
        if ("BillInfo".equals(element))
            billDetailHandler.car = car;

        super.forwardStart(uri, element, attr, attributes);
    }
}
