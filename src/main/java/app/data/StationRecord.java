/*
 * Mutable holder for a charging station's location, contact, capacity, price, opening and rating
 * fields, with a shared yyyy-MM-dd Taiwan-locale formatter. The int constructor sets status, and
 * the default one leaves it 0.
 */
package app.data;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class StationRecord {
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);

    public String city;
    public String name;
    public String address;
    public String phone;
    public String website;
    public int capacity = 0;
    public int available = 0;
    public int status = 0;
    public String hours;
    public double price = 0.0;
    public boolean open = false;
    public boolean fastCharge = false;
    public double rating = 0.0;

    public StationRecord() {
        status = 0;
    }

    public StationRecord(int level) {
        status = level;
    }
}
