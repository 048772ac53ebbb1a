/*
 * Error payload that a response can carry and that can be passed between components as a Parcel.
 * code and message have setters, so an error can also be built locally.
 */
package com.calvonor.customer.Models.representations.error;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The error a failed response carries: a code (such as 400 or 404) and the message the app shows.
 */
public class Error implements Parcelable {
    private int code;
    private String message;

    /**
     * The no-argument constructor leaves code at 0 and message at null until the setters fill
     * them.
     */
    public Error() {
    }

    protected Error(Parcel in) {
        code = in.readInt();
        // Reads code then message, the order writeToParcel writes them in. Both sides must change
        // together.
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
