/*
 * Groups RateEntry rows under a zone and titles, with hour limits, base and extra fees, and a
 * notice. The rates list starts empty.
 */
package app.data;

import java.util.ArrayList;

public class RateGroup {
    public String zone;
    public String title;
    public String subtitle;
    public String category;
    public int minHours;
    public int maxHours;
    public double baseFee;
    public double extraFee;
    public ArrayList<RateEntry> rates = new ArrayList<>();

    public String notice;
}
