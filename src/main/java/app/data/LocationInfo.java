/*
 * Holds one place with its name, address, opening time, phone, coordinates, city and district,
 * plus counters that start at zero.
 */
package app.data;

public class LocationInfo {
    public String name;
    public String address;
    public String openTime;
    public String phone;
    public double latitude;
    public double longitude;
    public String city;
    public String district;
    public int count = 0;
    public int capacity = 0;

    public int free = 0;
    public int busy = 0;
}
