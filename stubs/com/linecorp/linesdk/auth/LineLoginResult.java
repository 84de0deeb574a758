/*
 * Stand-in for the LINE SDK (a sign-in service, not served): the outcome of a login.
 */
package com.linecorp.linesdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult implements Parcelable {
    private final LineApiResponseCode responseCode;
    private final LineApiError errorData;

    public LineLoginResult(LineApiResponseCode responseCode, LineApiError errorData) {
        this.responseCode = responseCode;
        this.errorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    /** Only a successful login has a credential and a profile, and none succeeds here. */
    public LineCredential getLineCredential() {
        return null;
    }

    public LineProfile getLineProfile() {
        return null;
    }

    public LineApiError getErrorData() {
        return errorData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the code and the error go into the parcel; the SDK's result also carries the
        // login's credential and profile.
        out.writeString(responseCode.name());
        out.writeSerializable(errorData);
    }

    public static final Creator<LineLoginResult> CREATOR = new Creator<LineLoginResult>() {
        @Override
        public LineLoginResult createFromParcel(Parcel in) {
            return new LineLoginResult(LineApiResponseCode.valueOf(in.readString()),
                    (LineApiError) in.readSerializable());
        }

        @Override
        public LineLoginResult[] newArray(int size) {
            return new LineLoginResult[size];
        }
    };
}
