/*
 * Defines the base response shape shared by the model classes: a success flag, a numeric code, an
 * optional Error and a message, written to and read from a Parcel in one fixed order. error and
 * success change the instance in place and return it cast to the caller's chosen subtype. This
 * lets them be chained onto a new subclass instance.
 */
package com.calvonor.customer.Models.representations;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvonor.customer.Models.representations.error.Error;

public class BasicResponse implements Parcelable {
    /**
     * A newly built response reports success with code 200 until error or a setter changes it.
     */
    protected boolean responseStatus = true;
    protected int responseCode = 200;
    protected Error error;
    protected String message;

    public BasicResponse() {
    }

    protected BasicResponse(Parcel in) {
        responseStatus = in.readByte() != 0;
        responseCode = in.readInt();
        error = in.readParcelable(Error.class.getClassLoader());
        message = in.readString();
    }

    public BasicResponse(Error error, String message, int responseCode, boolean responseStatus) {
        this.error = error;
        this.message = message;
        this.responseCode = responseCode;
        this.responseStatus = responseStatus;
    }

    /**
     * Sets the same code on the response and on a newly created Error, replacing any earlier
     * Error, and leaves the top-level message as it was. The cast is unchecked, so if T does not
     * match the runtime class, the ClassCastException appears at the caller's assignment.
     */
    public <T extends BasicResponse> T error(int code, String message) {
        setResponseCode(code);
        setResponseStatus(false);
        setError(new Error());
        getError().setMessage(message);
        getError().setCode(code);
        return (T) this;
    }

    /**
     * Does not clear a previously set error, so after error followed by success the Error object
     * is still present.
     */
    public <T extends BasicResponse> T success(String message) {
        setResponseCode(200);
        setResponseStatus(true);
        setMessage(message);
        return (T) this;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public boolean isResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(boolean responseStatus) {
        this.responseStatus = responseStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (responseStatus ? 1 : 0));
        parcel.writeInt(responseCode);
        parcel.writeParcelable(error, i);
        parcel.writeString(message);
    }

    /**
     * Always builds a plain BasicResponse, reading only the four base fields.
     */
    public static final Creator<BasicResponse> CREATOR = new Creator<BasicResponse>() {
        @Override
        public BasicResponse createFromParcel(Parcel in) {
            return new BasicResponse(in);
        }

        @Override
        public BasicResponse[] newArray(int size) {
            return new BasicResponse[size];
        }
    };
}
