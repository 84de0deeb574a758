/*
 * Carries one debit row between EtcDatabase and the screens, and turns its txTime text into a Date
 * with the shared TX_TIME_FORMAT.
 */
package app.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One toll debit of a car, a DebitInfo row. billId is 0 while the debit is in no bill yet.
 */
public class DebitInfo {
    public static SimpleDateFormat TX_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.TAIWAN);

    public int id;
    public int carId;
    public int billId;
    /** yyyy-MM-ddTHH:mm:ss */
    public String txTime;
    public String txNumber;
    public String txBatchId;
    public String ratingStatus;
    public String ratingStatusMsg;
    /** 0 while the debit is not billed. */
    public int barStatus;
    public String accTxIdDebit;
    public String accTxTypeId;
    public double amount;
    public double miles;
    public double ontimeDiscount;
    public boolean isOntimeDiscount;
    public String location;
    public String comment;

    /**
     * Returns null when txTime is not in its form.
     */
    public Date getTxTime() {
        // A null txTime makes the parser throw NullPointerException, which the same catch turns
        // into null. Text with extra characters after the seconds still parses, because parse
        // reads only from the start of the string.
        try {
            return TX_TIME_FORMAT.parse(txTime);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
