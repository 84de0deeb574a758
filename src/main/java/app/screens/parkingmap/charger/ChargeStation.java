/*
 * A map spot for a charging station that carries its listing fields as text, picks a marker
 * drawable from iconKey and totals its connector counts.
 */
package app.screens.parkingmap.charger;

import app.screens.parkingmap.ParkingSpot;

import com.lorrinor.ezetc.R;

public class ChargeStation extends ParkingSpot {
    public String name, address, phone, image, openHours, operator, category, power, fee, connectorCounts, remark, chargerCount, plugType, status;
    public String iconKey;
    public double latitude3, longitude3;

    public ChargeStation(double lat, double lng, String shortName) {
        super(4, lat, lng, shortName);
        this.spotName = shortName;
    }

    /**
     * AC and DC keys match by substring and are tested first, while Tesla keys must match exactly.
     * Any other key falls back to the AC icon in the requested size.
     */
    public int getMarkerIcon(boolean bLarge) {
        if(bLarge){
            if(this.iconKey.contains("poi_AC"))
                return R.drawable.poi_ac_l;
            if(this.iconKey.contains("poi_DC"))
                return R.drawable.poi_dc_l;
            if(this.iconKey.equals("poi_Tesla"))
                return R.drawable.poi_tesla_l;
            if(this.iconKey.equals("poi_TeslaSuper"))
                return R.drawable.poi_teslasuper_l;
        }else{
            if(this.iconKey.contains("poi_AC"))
                return R.drawable.poi_ac;
            if(this.iconKey.contains("poi_DC"))
                return R.drawable.poi_dc;
            if(this.iconKey.equals("poi_Tesla"))
                return R.drawable.poi_tesla;
            if(this.iconKey.equals("poi_TeslaSuper"))
                return R.drawable.poi_teslasuper;
        }
        if(bLarge)
            return R.drawable.poi_ac_l;
        else
            return R.drawable.poi_ac;
    }

    public int getTotalCount(){
        // Sums comma-separated counts, so "2,3" gives 5. If any part, including an empty or
        // space-padded one, is not a plain integer, the result is -1.
        String[] strCounts = this.connectorCounts.split(",");
        try{
            int result = 0;
            for(int i = 0; i < strCounts.length; i++){
                result += Integer.parseInt(strCounts[i]);
            }
            return result;
        }catch (NumberFormatException e){
            return -1;
        }
    }
}
