/*
 * A map spot for a self-service car wash: it passes a fixed 5 to ParkingSpot, picks a large or
 * small car-wash icon, and holds the address and today's hours.
 */
package app.parking.filter;

import app.screens.parkingmap.ParkingSpot;

import com.lorrinor.ezetc.R;

public class WashStation extends ParkingSpot {
    public String address;
    public String city;
    public String district;
    public String stationId;
    public String todayServiceTime;

    public int getIconRes(boolean large) {
        return large ? R.drawable.poi_carwash_l : R.drawable.poi_carwash;
    }

    public WashStation(double latitude, double longitude, String name) {
        super(5, latitude, longitude, name);
        this.spotName = name;
    }
}
