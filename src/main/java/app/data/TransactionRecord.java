/*
 * Extends DebitInfo with balance, invoice, station and route names, a paid flag, counts, distance
 * and cost breakdown fields. CarDatabase.queryDetails sets only inherited fields.
 */
package app.data;

public class TransactionRecord extends DebitInfo {
    public double balanceAmount;

    public String invoice;
    public String station;
    public String exitName;
    public String routeName;

    public boolean paid;
    public int entryCount;
    public int distance;
    public int seat;
    public double startCost;
    public double endCost;
    public double tollAmount;
    public double totalCost;
    public double surcharge;
    public double discountRate;
}
