/*
 * Holds one record of status, type, contact text, amount, lot name and id, and a plate.
 */
package app.data;

public class DetailRecord {
    public int status = 0;
    public int type;

    public String address = null;
    public String phone = null;
    public String note = null;
    public double amount = 0.0;
    public String lotName = null;
    public String lotId = null;
    public String plate = null;
}
