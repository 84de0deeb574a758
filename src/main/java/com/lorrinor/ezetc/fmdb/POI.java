/*
 * Mutable record for a point of interest whose type is one of the three TYPE_ constants; by
 * default it is an interchange with zero odometer and coordinates and a dir of 3.
 */
package com.lorrinor.ezetc.fmdb;

public class POI {
    public final static int TYPE_INTERCHANGE = 0;
    public final static int TYPE_CAMERA = 1;
    public final static int TYPE_SPEED_CAMERA = 2;

    public int id;
    public String tag;
    public int segment;
    public String name;
    public int type = TYPE_INTERCHANGE;
    public int odometer = 0;
    public double latitude = 0;
    public double longitude = 0;
    public int dir = 3;
    public String ext = null;

    public String toString() {
        return tag + " " + segment + " " + name;
    }
}
