/*
 * Holds one dated amount with year, month, total and display settings. parseDate reads dateText
 * with the shared yyyy-MM-dd format and returns null when the text does not parse.
 */
package app.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateRecord2 {
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);

    public String dateText;
    public int month;
    public int year;
    public double amount;
    public double total;

    public boolean enabled = true;
    public double rate = 0.0;
    public int count = 0;
    public int level = 0;

    public Date parseDate() {
        try {
            return DATE_FORMAT.parse(dateText);
        } catch (ParseException e) {
            return null;
        }
    }

    public String toKey() {
        // rate is truncated to an int, so dateText with rate 2.9 gives the key "<dateText>,2".
        return String.format(Locale.TAIWAN, "%s,%d", dateText, (int)rate);
    }
}
