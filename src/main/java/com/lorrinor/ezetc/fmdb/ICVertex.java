/*
 * Extends Interchange with four float weights, w0, w1, w2 and wo, which default to -1 and travel
 * through a Parcel after the inherited fields. The Parcelable round trip depends on readFromParcel
 * reading values in exactly the order writeToParcel writes them: id, segment, tag and name, then
 * the four floats. For example, tag T1, name A and weights 1, 2, 3, 4 print as "T1:A -
 * 1.0,2.0,3.0,4.0".
 */
package com.lorrinor.ezetc.fmdb;

import android.os.Parcel;

public class ICVertex extends Interchange {
    public float w0 = -1.0f;
    public float w1 = -1.0f;
    public float w2 = -1.0f;
    public float wo = -1.0f;

    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.w0 = source.readFloat();
        this.w1 = source.readFloat();
        this.w2 = source.readFloat();
        this.wo = source.readFloat();
    }

    public String toString() {
        return this.tag + ":" + this.name + " - " + this.w0 + "," + this.w1 + "," + this.w2 + "," + this.wo;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.w0);
        dest.writeFloat(this.w1);
        dest.writeFloat(this.w2);
        dest.writeFloat(this.wo);
    }

    public static final Creator<ICVertex> CREATOR = new Creator() {
        public ICVertex createFromParcel(Parcel source) {
            ICVertex data = new ICVertex();
            data.readFromParcel(source);
            return data;
        }

        public ICVertex[] newArray(int size) {
            return new ICVertex[size];
        }
    };
}
