/*
 * Carries the details of one coupon for a dashboard view: the drink and its price, claim and
 * validity flags, uploaded invoices, customer contact data, the restaurant, bill amounts, plan
 * name, status and feedback. It extends BasicResponse, so each instance also holds the response
 * flag, code, error and message. The Parcel constructor and writeToParcel work as a pair: the
 * superclass handles the base fields first, then this class's fields follow in one fixed sequence.
 * If the two sequences drift apart, every later field is read from the wrong bytes. The remaining
 * methods are plain accessors with no checks.
 */
package com.calvonor.customer.Models.CouponDashboardDetail;

import android.os.Parcel;

import com.calvonor.customer.Models.Feedback;
import com.calvonor.customer.Models.UploadedInvoice;
import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.enums.CouponStatus;

import java.util.List;

public class CouponDashboardDetails extends BasicResponse {
      private String couponId;
      private String drinkName;
      private Double drinkPrice;
      private boolean isClaimed;
      private List<UploadedInvoice> invoices;
      private String customerName;
      private int customerAge;
      private  String customerGender;
      private String customerEmailId;
      private  String customerPhoneNo;
      private String restaurantName;
      private String restaurantId;
      private Double billAmount;
      private boolean isValid;
      private Double minimumBill;
      private Double usedMoney;
      private String customerBillStatus;
      private String planName;
      private String restaurantImage;
      private long createdAt;

      /**
       * Neither status nor feedback is written by writeToParcel or read by the Parcel constructor,
       * so both are null on an instance rebuilt from a parcel.
       */
      private CouponStatus status;
      private Feedback feedback;
    public CouponDashboardDetails() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, starting with super(in) for the
     * base fields; reading one field out of place makes each following read take bytes meant for
     * another field.
     */
    protected CouponDashboardDetails(Parcel in) {
        super(in);
        couponId = in.readString();
        drinkName = in.readString();
        // readDouble always yields a primitive, boxed here into a non-null Double, so drinkPrice
        // never comes back null from a parcel.
        drinkPrice = in.readDouble();
        // Booleans travel as a single byte; any non-zero byte reads back as true, matching the 1
        // or 0 written by writeToParcel.
        isClaimed=in.readByte() != 0;
        // Each invoice is rebuilt through UploadedInvoice.CREATOR; a null list written by
        // writeTypedList comes back as null rather than as an empty list.
        invoices =in.createTypedArrayList(UploadedInvoice.CREATOR);
        customerName = in.readString();
        customerAge =in.readInt();
        customerGender = in.readString();
        customerEmailId = in.readString();
        customerPhoneNo = in.readString();
        restaurantName = in.readString();
        restaurantId = in.readString();
        // A billAmount that was null when written arrives as 0.0, so after a round trip null and
        // zero can no longer be told apart; usedMoney behaves the same way.
        billAmount = in.readDouble();
        isValid =in.readByte() != 0;
        minimumBill =in.readDouble();
        usedMoney =in.readDouble();
        customerBillStatus = in.readString();
        planName = in.readString();
        restaurantImage = in.readString();
        createdAt = in.readLong();

    }

    // Field order must match the Parcel constructor.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must come first because the Parcel constructor begins with super(in);
        // moving this call would shift every field that follows.
        super.writeToParcel(dest, flags);
        dest.writeString(couponId);
        dest.writeString(drinkName);
        // drinkPrice is unboxed straight into writeDouble, so it must be non-null here or a
        // NullPointerException is thrown; minimumBill has the same requirement.
        dest.writeDouble(drinkPrice);
        dest.writeByte((byte) (isClaimed ? 1 : 0));
        dest.writeTypedList(invoices);
        dest.writeString(customerName);
        dest.writeInt(customerAge);
        dest.writeString(customerGender);
        dest.writeString(customerEmailId);
        dest.writeString(customerPhoneNo);
        dest.writeString(restaurantName);
        dest.writeString(restaurantId);
        // billAmount and usedMoney are written as 0 when null, unlike drinkPrice and minimumBill.
        dest.writeDouble(billAmount != null ? billAmount : 0);
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeDouble(minimumBill);
        dest.writeDouble(usedMoney != null ? usedMoney : 0);
        dest.writeString(customerBillStatus);
        dest.writeString(planName);
        dest.writeString(restaurantImage);
        dest.writeLong(createdAt);

    }

    /**
     * Returning 0 declares that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }



    public int getCustomerAge() {
        return customerAge;
    }

    public void setCustomerAge(int customerAge) {
        this.customerAge = customerAge;
    }

    public String getCustomerGender() {
        return customerGender;
    }

    public void setCustomerGender(String customerGender) {
        this.customerGender = customerGender;
    }

    public Double getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(Double billAmount) {
        this.billAmount = billAmount;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getCustomerEmailId() {
        return customerEmailId;
    }

    public void setCustomerEmailId(String customerEmailId) {
        this.customerEmailId = customerEmailId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhoneNo() {
        return customerPhoneNo;
    }

    public void setCustomerPhoneNo(String customerPhoneNo) {
        this.customerPhoneNo = customerPhoneNo;
    }

    public String getDrinkName() {
        return drinkName;
    }

    public void setDrinkName(String drinkName) {
        this.drinkName = drinkName;
    }

    public Double getDrinkPrice() {
        return drinkPrice;
    }

    public void setDrinkPrice(Double drinkPrice) {
        this.drinkPrice = drinkPrice;
    }

    public List<UploadedInvoice> getInvoices() {
        return invoices;
    }

    public void setInvoices(List<UploadedInvoice> invoices) {
        this.invoices = invoices;
    }

    /**
     * Boxes the primitive flag, so the result is never null; getValid does the same.
     */
    public Boolean getClaimed() {
        return isClaimed;
    }

    /**
     * Passing null throws a NullPointerException when the argument is unboxed into the primitive
     * field; setValid behaves the same way.
     */
    public void setClaimed(Boolean claimed) {
        isClaimed = claimed;
    }

    public Boolean getValid() {
        return isValid;
    }

    public void setValid(Boolean valid) {
        isValid = valid;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }


    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public CouponStatus getStatus() {
        return status;
    }

    public void setStatus(CouponStatus status) {
        this.status = status;
    }

    public Feedback getFeedback() {
        return feedback;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
    }

    public Double getMinimumBill() {
        return minimumBill;
    }

    public void setMinimumBill(Double minimumBill) {
        this.minimumBill = minimumBill;
    }

    public Double getUsedMoney() {
        return usedMoney;
    }

    public void setUsedMoney(Double usedMoney) {
        this.usedMoney = usedMoney;
    }

    public String getCustomerBillStatus() {
        return customerBillStatus;
    }

    public void setCustomerBillStatus(String customerBillStatus) {
        this.customerBillStatus = customerBillStatus;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getRestaurantImage() {
        return restaurantImage;
    }

    public void setRestaurantImage(String restaurantImage) {
        this.restaurantImage = restaurantImage;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
