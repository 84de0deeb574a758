/*
 * Builds a DetailRecord for one CreditInfo element from three attributes and four text children,
 * each stored into a record field. BillDetailHandler reads creditInfo when the element ends, links
 * it to the bill row and inserts it; finish then sets it to null, so the record exists only
 * between begin and finish.
 */
package app.backup;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.data.BillDatabase;
import app.data.DetailRecord;

public class CreditInfoHandler extends XmlNodeHandler {
    public DetailRecord creditInfo = null;

    public TextFieldHandler creditWordingHandler = null;
    public TextFieldHandler providerNameHandler = null;
    public TextFieldHandler locationHandler = null;
    public TextFieldHandler commentHandler = null;

    public CreditInfoHandler(Context ctx, BillDatabase db) {
        super(ctx, db);

        creditWordingHandler = new TextFieldHandler(ctx, db);
        childHandlers.put("CreditWording", creditWordingHandler);

        providerNameHandler = new TextFieldHandler(ctx, db);
        childHandlers.put("ProviderName", providerNameHandler);

        locationHandler = new TextFieldHandler(ctx, db);
        childHandlers.put("Location", locationHandler);

        commentHandler = new TextFieldHandler(ctx, db);
        childHandlers.put("Comment", commentHandler);
    }


    @Override
    public void begin(String uri, String element, String attr, Attributes attributes) throws SAXException {
        creditInfo = new DetailRecord();

        // Fields follow this fixed mapping rather than their names: TxDate into address and
        // AccTxIdCredit into lotName, then below CreditWording into note, ProviderName into phone,
        // Location into plate and Comment into lotId.
        creditInfo.address = attributes.getValue("TxDate");
        // Amount must be present and numeric; for example, "12.5" gives 12.5.
        creditInfo.amount = Double.parseDouble(attributes.getValue("Amount"));
        creditInfo.lotName = attributes.getValue("AccTxIdCredit");

        startDocument();
    }

    @Override
    public void finish(String uri, String element, String attr) throws SAXException {
        // Cleared only after the parent has already taken the record in its own forwardEnd.
        creditInfo = null;
        endDocument();
    }

    @Override
    public void forwardEnd(String uri, String element, String attr) throws SAXException {
        // Each text is read before super.forwardEnd finishes that child, and a child with no text
        // yields null.
        if ("CreditWording".equals(element))
            creditInfo.note = creditWordingHandler.getText();
        else if ("ProviderName".equals(element))
            creditInfo.phone = providerNameHandler.getText();
        else if ("Location".equals(element))
            creditInfo.plate = locationHandler.getText();
        else if ("Comment".equals(element))
            creditInfo.lotId = commentHandler.getText();

        super.forwardEnd(uri, element, attr);
    }
}
