/*
 * Drink that can travel either as a Parcel or through Java serialisation. writeToParcel and the
 * Parcel constructor must keep the same field order: id, then name, then availability.
 */
package com.calvonor.customer.Models.representations.Drink;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A drink a restaurant serves. The id is what a coupon request names.
 */
public class Drink implements Parcelable, Serializable {
    private int id;
    private String name;
    private boolean isAvailable;

    protected Drink(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // The boolean was written as one byte, 1 for true and 0 for false, so any non-zero byte
        // reads back as true.
        isAvailable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (isAvailable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable framework uses this to rebuild drinks, and arrays of them, from a Parcel.
     */
    public static final Creator<Drink> CREATOR = new Creator<Drink>() {
        @Override
        public Drink createFromParcel(Parcel in) {
            return new Drink(in);
        }

        @Override
        public Drink[] newArray(int size) {
            return new Drink[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return isAvailable;
    }
}
