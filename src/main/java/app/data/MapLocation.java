/*
 * Mutable holder for a map place: contact details, coordinates, sort order and type.
 */
package app.data;

public class MapLocation {
    public String title;
    public String address;
    public String phone;
    public String website;
    public double latitude;
    public double longitude;
    public int sortOrder = 0;
    public int type = 0;
}
