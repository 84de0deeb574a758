/*
 * Builds a gas-station map spot from one Gas table row and carries it between screens as a Parcel.
 * The constructor keeps only some columns: category, city, district, highway and keyword are
 * dropped, and the name goes to ParkingSpot. writeToParcel and CREATOR must agree on the order,
 * twelve strings followed by longitude and then latitude, which are read back into the matching
 * constructor slots.
 */
package app.screens.parkingmap.gasstation;

import android.os.Parcel;
import android.os.Parcelable;

import app.screens.parkingmap.ParkingSpot;

/**
 * One gas station from the Gas table, built from its columns in table order. Each service flag is
 * "True" when the station offers it. It travels to the detail screen as the parcelable
 * "GasStation".
 */
public class GasStation extends ParkingSpot implements Parcelable {
    public String brand;
    public String stationType;
    public String address;
    public String phone;
    public String has92;
    public String has95;
    public String has98;
    public String hasDiesel;
    public String selfService;
    public String serviceTime;
    public String carWash;
    /** The name as the list row's binding reads it (GasStationBinding). */
    public String price;
    /** The name as the detail header's binding reads it (GasStationItemBindingImpl). */
    public String tel;

    public GasStation(String brand, String stationType, String category, String name, String city, String district,
            String address, String phone, String highway, String has92, String has95, String has98, String hasDiesel,
            String selfService, double longitude, double latitude, String serviceTime, String carWash,
            String keyword) {
        // ParkingSpot is given latitude before longitude, the reverse of this constructor's own
        // parameter order.
        super(2, latitude, longitude, name);
        this.brand = brand;
        this.stationType = stationType;
        this.address = address;
        this.phone = phone;
        this.has92 = has92;
        this.has95 = has95;
        this.has98 = has98;
        this.hasDiesel = hasDiesel;
        this.selfService = selfService;
        this.serviceTime = serviceTime;
        this.carWash = carWash;
        // price and tel both copy the name, so the bindings that read them show the station's
        // name.
        this.price = name;
        this.tel = name;
    }

    public static final Creator<GasStation> CREATOR = new Creator<GasStation>() {
        @Override
        public GasStation createFromParcel(Parcel in) {
            // The indices follow writeToParcel: s[2] is spotName, passed back as name, and the
            // dropped columns come back as null.
            String[] s = in.createStringArray();
            // The two readDouble calls run left to right, so the first is longitude and the second
            // latitude, as they were written.
            return new GasStation(s[0], s[1], null, s[2], null, null, s[3], s[4], null, s[5], s[6], s[7], s[8], s[9],
                    in.readDouble(), in.readDouble(), s[10], s[11], null);
        }

        @Override
        public GasStation[] newArray(int size) {
            return new GasStation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order fixes the indices that CREATOR reads; price and tel are not written, because
        // the constructor rebuilds them from the name.
        dest.writeStringArray(new String[]{brand, stationType, spotName, address, phone, has92, has95, has98,
                hasDiesel, selfService, serviceTime, carWash});
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }
}
