/*
 * Holds a parking lot's data. It extends the map's spot type with district, address, phone,
 * capacity, price, hours, rate and fee fields, and is Parcelable so it can travel in a Bundle.
 * writeToParcel writes the inherited fields first and then each subclass field. The Parcel
 * constructor must read them back in the same order, because Parcel values are read by position
 * only.
 */
package app.parking.db;

import android.os.Parcel;
import android.os.Parcelable;

public class ParkingSpot extends app.screens.parkingmap.ParkingSpot implements Parcelable {
    public String district;
    public String address;
    public String phone;
    public int availableSpots;
    public int totalSpots;
    public double price;
    public String openingHours;
    public String remark;
    public int rate;
    public String rateType;
    public String rateNote;
    public String feeDetail;
    public String updateTime;

    public ParkingSpot(String district, String spotName, String address, String phone, double latitude, double longitude, Integer availableSpots, Integer totalSpots, double price, String openingHours, String remark, Integer rate, String rateType, String rateNote, String feeDetail, String updateTime) {
        // Every spot built with this constructor gets 1 as spotId. A spot rebuilt from a Parcel
        // keeps the id it was written with.
        super(1, latitude, longitude, spotName);
        this.district = district;
        this.address = address;
        this.phone = phone;
        // Integer arguments are unboxed into int fields, so a null availableSpots, totalSpots or
        // rate throws NullPointerException.
        this.availableSpots = availableSpots;
        this.totalSpots = totalSpots;
        this.price = price;
        this.openingHours = openingHours;
        this.remark = remark;
        this.rate = rate;
        this.rateType = rateType;
        this.rateNote = rateNote;
        this.feeDetail = feeDetail;
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(spotId);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(spotName);
        parcel.writeString(district);
        parcel.writeString(address);
        parcel.writeString(phone);
        parcel.writeInt(availableSpots);
        parcel.writeInt(totalSpots);
        parcel.writeDouble(price);
        parcel.writeString(openingHours);
        parcel.writeString(remark);
        parcel.writeInt(rate);
        parcel.writeString(rateType);
        parcel.writeString(rateNote);
        parcel.writeString(feeDetail);
        parcel.writeString(updateTime);
    }
    /**
     * Bundle.getParcelable and similar calls use CREATOR to rebuild the object, and newArray sizes
     * typed arrays.
     */
    public static final Parcelable.Creator<ParkingSpot> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new ParkingSpot(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new ParkingSpot[i];
        }
    };
    public ParkingSpot(Parcel in) {
        // Java evaluates arguments left to right, so the int, the two doubles and the string are
        // read in the order writeToParcel wrote them.
        super(in.readInt(), in.readDouble(), in.readDouble(), in.readString());
        district = in.readString();
        address = in.readString();
        phone = in.readString();
        availableSpots = in.readInt();
        totalSpots = in.readInt();
        price = in.readDouble();
        openingHours = in.readString();
        remark = in.readString();
        rate = in.readInt();
        rateType = in.readString();
        rateNote = in.readString();
        feeDetail = in.readString(); updateTime = in.readString();
    }

}
