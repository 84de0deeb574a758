/*
 * Holds one labelled rate with start, end, fee, discount, total and kind.
 */
package app.data;

public class RateEntry {
    public String label;
    public String start;
    public String end;
    public double fee;
    public double discount;
    public double total;
    public int kind;
}
