/*
 * A plain holder for one month's closing account balance of a car, with the year and month it
 * belongs to.
 */
package app.db;

/**
 * The balance of a car's account at the end of a month (month 0-11).
 */
public class MonthlyBalance {
    public int balance;
    public int year;
    public int month;
}
