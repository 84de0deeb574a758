/*
 * Serializable map point with an id, coordinates and a name, and the common type of the spots the
 * parking map shows.
 */
package app.screens.parkingmap;

import java.io.Serializable;

public class ParkingSpot implements Serializable {

    public int spotId;
    public double latitude;
    public double longitude;
    public String spotName;

    public ParkingSpot(int id, double lat, double lon, String name) {
        spotId = id;
        latitude = lat;
        longitude = lon;
        spotName = name;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
