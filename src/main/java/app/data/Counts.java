/*
 * Holds three integer counters that all start at zero.
 */
package app.data;

public class Counts {
    public int first = 0;
    public int second = 0;
    public int third = 0;
}
