/*
 * Parcelable state that carries the camera view's item position, scroll offset and segment across
 * instance-state save and restore. writeToParcel appends the three ints after the superclass data,
 * and the private Parcel constructor, reached through CREATOR, reads them back in the same order.
 * Changing either order without the other mixes the values up.
 */
package com.lorrinor.ezetc.camera;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public class SurveillanceCameraViewSavedState extends Preference.BaseSavedState {
    /**
     * These stay 0 until the camera view fills them in onSaveInstanceState.
     */
    public int itemPosition = 0;
    public int scrollOffset = 0;
    public int segment = 0;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(itemPosition);
        dest.writeInt(scrollOffset);
        dest.writeInt(segment);
    }

    public SurveillanceCameraViewSavedState(Parcelable superState) {
        super(superState);
    }

    private SurveillanceCameraViewSavedState(Parcel source) {
        super(source);
        itemPosition = source.readInt();
        scrollOffset = source.readInt();
        segment = source.readInt();
    }

    public static final Parcelable.Creator<SurveillanceCameraViewSavedState> CREATOR =
            new Parcelable.Creator<SurveillanceCameraViewSavedState>() {
                @Override
                public SurveillanceCameraViewSavedState createFromParcel(Parcel source) {
                    return new SurveillanceCameraViewSavedState(source);
                }

                @Override
                public SurveillanceCameraViewSavedState[] newArray(int size) {
                    return new SurveillanceCameraViewSavedState[size];
                }
            };
}
