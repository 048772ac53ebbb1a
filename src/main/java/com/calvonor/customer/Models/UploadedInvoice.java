/*
 * Describes an uploaded invoice by a file name and an uploader, and implements Parcelable so
 * Android can pass it between components. Writing and reading happen in writeToParcel and the
 * Parcel constructor, and CREATOR links the two when Android rebuilds the object.
 */
package com.calvonor.customer.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadedInvoice implements Parcelable {
    private String fileName;
    private String uploader;

    /**
     * Leaves both strings null until set. Null values still parcel correctly, because writeString
     * and readString handle null.
     */
    public UploadedInvoice() {

    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Reads must match writeToParcel in order and count: fileName, then uploader.
     */
    protected UploadedInvoice(Parcel in) {
        fileName = in.readString();
        uploader = in.readString();
    }

    /**
     * Android finds this field by its exact name CREATOR to rebuild instances from a Parcel, so it
     * must stay public, static and named as it is.
     */
    public static final Parcelable.Creator<UploadedInvoice> CREATOR = new Parcelable.Creator<UploadedInvoice>() {
        @Override
        public UploadedInvoice createFromParcel(Parcel in) {
            return new UploadedInvoice(in);
        }

        @Override
        public UploadedInvoice[] newArray(int size) {
            // Returns an array of the requested size in which every slot is null.
            return new UploadedInvoice[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns zero because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added to the parcel must be read back in the same place.
        dest.writeString(fileName);
        dest.writeString(uploader);
    }


    public String getUploader() {
        return uploader;
    }
    public void setUploader(String uploader) {
        this.uploader = uploader;
    }


}
