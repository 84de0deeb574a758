package app.data;

/**
 * Plain counters; used and free start at zero.
 */
public class Totals {
    public int total;
    public int used = 0;
    public int free = 0;
}
