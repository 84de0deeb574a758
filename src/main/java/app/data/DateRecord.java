/*
 * Mutable holder for a coded, named record with rating, count and rank, plus a shared yyyy-MM-dd
 * formatter in Taiwan locale.
 */
package app.data;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateRecord {
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);

    public String code;
    public String name;
    public String note;
    public double rating = 0.0;
    public int count = 0;
    public int rank = 0;
}
