/*
 * Holds two cameras, an interchange and an odometer for drawing.
 */
package com.lorrinor.ezetc.camera;

import com.lorrinor.ezetc.fmdb.POI;

public class DrawItem {

	public POI leftCamera = null;	
	public POI rightCamera= null;	
    public POI interchange = null;	
    public int odometer = 0;
}
