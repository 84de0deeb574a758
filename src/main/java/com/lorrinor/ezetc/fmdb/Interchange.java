/*
 * Parcelable record of an id, segment, tag and name, written and read as two ints followed by two
 * strings in that fixed order. Subclasses append their own fields after calling the base read and
 * write methods first. Any change to this order must therefore be mirrored in both methods here
 * and in every subclass.
 */
package com.lorrinor.ezetc.fmdb;

import android.os.Parcel;
import android.os.Parcelable;

public class Interchange implements Parcelable {
    public int id;
    public String name;
    public int segment;
    public String tag;

    @Override
    public int describeContents()
    {
        return 0;
    }

    public void readFromParcel(Parcel source) {
        this.id = source.readInt();
        this.segment = source.readInt();
        this.tag = source.readString();
        this.name = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.id);
        dest.writeInt(this.segment);
        dest.writeString(this.tag);
        dest.writeString(this.name);
    }

    public static final Creator<Interchange> CREATOR = new Creator()
    {
        public Interchange createFromParcel(Parcel source) {
            Interchange data = new Interchange();
            data.readFromParcel(source);
            return data;
        }

        public Interchange[] newArray(int size)
        {
            return new Interchange[size];
        }};
}
