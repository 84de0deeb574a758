/*
 * Extends DateRecord2 with lists of DetailRecord and DebitInfo entries. The copy constructor takes
 * level, date, rate, amount, count and total from a record, but both lists start empty.
 */
package app.data;

import java.util.ArrayList;

public class ExtendedStation extends DateRecord2 {
    public ArrayList<DetailRecord> chargers = new ArrayList<>();
    public ArrayList<DebitInfo> notes = new ArrayList<>();

    public ExtendedStation() {

    }

    public ExtendedStation(final DateRecord2 record) {
        this.level = record.level;
        this.year = record.year;
        this.month = record.month;
        this.enabled = record.enabled;
        this.dateText = record.dateText;
        this.rate = record.rate;
        this.amount = record.amount;
        this.count = record.count;
        this.total = record.total;
    }
}
