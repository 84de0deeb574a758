/*
 * Holds one car's stored values as plain public fields, which EtcDatabase fills from the MyCars
 * table and writes back column by column; isEtag is the only logic.
 */
package app.data;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One car of the user, a MyCars row: its plate and owner ID (the password the ETC service asks
 * for), the service's token for it and the amounts of its last sync.
 */
public class CarRecord {
    /**
     * The form of lastUpdate.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);

    public int id;
    public String plate;
    public String password;
    public String nickname;
    /** The ETC service's token for this car (SmartToken). */
    public String token;
    /** "E" for an eTag account with a prepaid balance, else "N". */
    public String identityId;
    /** The eTag card number (BarCodeNo). */
    public String barcode;
    /** The pinned order of the car lists; 0 is the first car. */
    public int oNo;
    /**
     * Null when no balance was ever stored; the database summaries show such a car with 0.
     */
    public Integer balance;
    /** Tolls not yet billed. */
    public int trialBalance;
    public int oweAmount;
    public int notPay;
    /** When the last full sync ended, in DATE_FORMAT; null forces a full sync. */
    public String lastUpdate;
    /** The service's message of the last failed sync, null after a good one. */
    public String errorMessage;
    /** Set when a sync brought new amounts that the car's detail screen has not fetched yet. */
    public boolean needsSync;

    /**
     * Compares with the constant first, so a null identityId gives false instead of throwing.
     */
    public boolean isEtag() {
        return "E".equals(identityId);
    }
}
