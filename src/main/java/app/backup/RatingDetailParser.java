/*
 * Adds rating details to a TransactionRecord owned by DebitRatingParser, which assigns debitRating
 * when its own element opens. begin copies numeric and boolean attributes into that record, and
 * forwardEnd writes the text of the WriteOffType, RatingWording, RatingIdentityId and
 * BenefitAmtWording children into it. Nothing here creates or stores the record.
 */
package app.backup;

import android.content.Context;

import app.data.BillDatabase;
import app.data.TransactionRecord;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RatingDetailParser extends XmlNodeHandler {
    public TextFieldHandler writeOffTypeHandler = null;
    public TextFieldHandler ratingWordingHandler = null;
    public TextFieldHandler ratingIdentityIdHandler = null;
    public TextFieldHandler benefitAmtWordingHandler = null;

    public RatingDetailParser(Context context, BillDatabase backend) {
        super(context, backend);
        writeOffTypeHandler = new TextFieldHandler(context, backend);
        childHandlers.put("WriteOffType", writeOffTypeHandler);
        ratingWordingHandler = new TextFieldHandler(context, backend);
        childHandlers.put("RatingWording", ratingWordingHandler);
        ratingIdentityIdHandler = new TextFieldHandler(context, backend);
        childHandlers.put("RatingIdentityId", ratingIdentityIdHandler);
        benefitAmtWordingHandler = new TextFieldHandler(context, backend);
        childHandlers.put("BenefitAmtWording", benefitAmtWordingHandler);
    }


    /**
     * This class never resets the field, so it keeps pointing at the last record handed in until
     * DebitRatingParser.begin replaces it.
     */
    public TransactionRecord debitRating;

    @Override
    public void forwardEnd(String uri, String localName, String qName) throws SAXException {
        // These writes need debitRating to be set; only begin tests it for null.
        if ("WriteOffType".equals(localName))
            debitRating.exitName = writeOffTypeHandler.getText();
        else if ("RatingWording".equals(localName))
            debitRating.station = ratingWordingHandler.getText();
        else if ("RatingIdentityId".equals(localName))
            debitRating.invoice = ratingIdentityIdHandler.getText();
        else if ("BenefitAmtWording".equals(localName))
            debitRating.routeName = benefitAmtWordingHandler.getText();

        super.forwardEnd(uri, localName, qName);
    }

    @Override
    public void begin(String uri, String localName, String name,
                      Attributes attributes) throws SAXException {
        startDocument();
        // the record is handed in by the enclosing DebitRating parser
        if (debitRating == null)
            return;
        // Each numeric attribute must be present and parse. The first failure throws and leaves
        // earlier fields already written to the shared record: for example, a bad WriteOffStatus
        // leaves startCost through totalCost set but distance unchanged.
        debitRating.startCost = Double.parseDouble(attributes.getValue("LongDistDiscount"));
        debitRating.endCost = Double.parseDouble(attributes.getValue("BasicDistDiscount"));
        debitRating.tollAmount = Double.parseDouble(attributes.getValue("OffsetDiscount"));
        debitRating.surcharge = Double.parseDouble(attributes.getValue("RatingAmount"));
        debitRating.totalCost = Double.parseDouble(attributes.getValue("PreRatingAmount"));
        debitRating.distance = Integer.parseInt(attributes.getValue("WriteOffStatus"));
        debitRating.entryCount = Integer.parseInt(attributes.getValue("WriteOffDiscount"));
        debitRating.balanceAmount = Double.parseDouble(attributes.getValue("WriteOffAmt"));
        // IsNotOutOfAccount becomes paid through parseBoolean, which is true only for "true" in
        // any letter case.
        debitRating.paid = Boolean.parseBoolean(attributes.getValue("IsNotOutOfAccount"));
        debitRating.discountRate = Double.parseDouble(attributes.getValue("TotalListAmt"));
        debitRating.seat = Integer.parseInt(attributes.getValue("BenefitAmt"));

        debitRating.totalCost = Double.parseDouble(attributes.getValue("PreRatingAmount"));
    }
}
