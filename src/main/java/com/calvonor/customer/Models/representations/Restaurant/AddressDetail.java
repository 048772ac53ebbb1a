/*
 * Restaurant address that can be passed as a Parcel or through Java serialisation. It has only
 * getters, so its values arrive either by deserialisation or from a Parcel.
 */
package com.calvonor.customer.Models.representations.Restaurant;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Address of a restaurant: the full line shown on its details and the locality shown in lists.
 */
public class AddressDetail implements Parcelable, Serializable {
    private String addressLine;
    private String locality;

    protected AddressDetail(Parcel in) {
        addressLine = in.readString();
        // Fields are read back in the order writeToParcel writes them, addressLine before
        // locality. Swapping the order on either side would exchange the two values.
        locality = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressLine);
        dest.writeString(locality);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the Parcelable framework recreate addresses, and arrays of them, from a Parcel.
     */
    public static final Creator<AddressDetail> CREATOR = new Creator<AddressDetail>() {
        @Override
        public AddressDetail createFromParcel(Parcel in) {
            return new AddressDetail(in);
        }

        @Override
        public AddressDetail[] newArray(int size) {
            return new AddressDetail[size];
        }
    };

    public String getAddressLine() {
        return addressLine;
    }

    public String getLocality() {
        return locality;
    }
}
