/*
 * Holds a total together with a year and month that start at zero.
 */
package app.data;

public class Totals {
    public int total;
    public int year = 0;
    public int month = 0;
}
