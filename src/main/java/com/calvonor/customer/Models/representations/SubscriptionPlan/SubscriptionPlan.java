/*
 * Describes one subscription plan (name, id, drink allowances, length in days, price, minimum
 * bill, descriptive text, group and cycle) and lets Android pass it between components as a
 * Parcel. The Parcel constructor and writeToParcel handle the BasicResponse fields first, then
 * this class's fields in one shared order, so the two must change together. The nine-argument
 * constructor sets every field of this class except planGroup and planCycle, which stay null until
 * their setters run.
 */
package com.calvonor.customer.Models.representations.SubscriptionPlan;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvonor.customer.Models.representations.BasicResponse;

public class SubscriptionPlan extends BasicResponse implements Parcelable{

      private String planName;
      private String internalID;
      private int drinksCount;
      private int drinksPerDay;
      /**
       * The field itself is named isActive. Its accessors are isActive() and setActive(boolean).
       */
      private boolean isActive;
      private int daysCount;
      private double subscriptionPrice;
      private String planInformation;

      private double minimumBill;

      public double getMinimumBill() {
            return minimumBill;
      }

      public void setMinimumBill(double minimumBill) {
            this.minimumBill = minimumBill;
      }

      /**
       * Reads in the same order writeToParcel writes. super(in) goes first because BasicResponse's
       * fields lead the stream.
       */
      protected SubscriptionPlan(Parcel in) {
            super(in);
            planName = in.readString();
            internalID = in.readString();
            drinksCount = in.readInt();
            drinksPerDay = in.readInt();
            // One byte holds the flag. Any nonzero value reads back as true.
            isActive = in.readByte() != 0;
            daysCount = in.readInt();
            subscriptionPrice = in.readDouble();
            planInformation = in.readString();
            minimumBill = in.readDouble();
            // planGroup comes before planCycle both here and in writeToParcel, even though the
            // fields are declared the other way round. Only this shared order matters.
            planGroup = in.readString();
            planCycle = in.readString();
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
            // Writes the BasicResponse part first so the Parcel constructor can hand it to
            // super(in) before reading this class's values.
            super.writeToParcel(dest, flags);
            dest.writeString(planName);
            dest.writeString(internalID);
            dest.writeInt(drinksCount);
            dest.writeInt(drinksPerDay);
            // Writes 1 for an active plan and 0 otherwise.
            dest.writeByte((byte) (isActive ? 1 : 0));
            dest.writeInt(daysCount);
            dest.writeDouble(subscriptionPrice);
            dest.writeString(planInformation);
            dest.writeDouble(minimumBill);
            dest.writeString(planGroup);
            dest.writeString(planCycle);
      }

      @Override
      public int describeContents() {
            // Returns 0 because none of the fields is a file descriptor.
            return 0;
      }

      /**
       * Android finds this field by the name CREATOR when rebuilding SubscriptionPlan objects or
       * arrays from a Parcel.
       */
      public static final Creator<SubscriptionPlan> CREATOR = new Creator<SubscriptionPlan>() {
            @Override
            public SubscriptionPlan createFromParcel(Parcel in) {
                  return new SubscriptionPlan(in);
            }

            @Override
            public SubscriptionPlan[] newArray(int size) {
                  return new SubscriptionPlan[size];
            }
      };

      public String getPlanInformation() {
            return planInformation;
      }

      public void setPlanInformation(String planInformation) {
            this.planInformation = planInformation;
      }

      /**
       * Leaves every field at its default: null strings, zero numbers and false for isActive.
       */
      public SubscriptionPlan(){

      }

      /**
       * The planDescription argument is stored in planInformation. BasicResponse state is not set
       * here, and planGroup and planCycle keep their null defaults.
       */
      public SubscriptionPlan(int daysCount, int drinksCount, int drinksPerDay, String internalID, boolean isActive, String planName, double subscriptionPrice, String planDescription, double minimumBill) {
            this.daysCount = daysCount;
            this.drinksCount = drinksCount;
            this.drinksPerDay = drinksPerDay;
            this.internalID = internalID;
            this.isActive = isActive;
            this.planName = planName;
            this.subscriptionPrice = subscriptionPrice;
            this.planInformation= planDescription;
            this.minimumBill = minimumBill;

      }

      public int getDaysCount() {
            return daysCount;
      }

      public void setDaysCount(int daysCount) {
            this.daysCount = daysCount;
      }

      public int getDrinksCount() {
            return drinksCount;
      }

      public void setDrinksCount(int drinksCount) {
            this.drinksCount = drinksCount;
      }

      public int getDrinksPerDay() {
            return drinksPerDay;
      }

      public void setDrinksPerDay(int drinksPerDay) {
            this.drinksPerDay = drinksPerDay;
      }

      public String getInternalID() {
            return internalID;
      }

      public void setInternalID(String internalID) {
            this.internalID = internalID;
      }

      public boolean isActive() {
            return isActive;
      }

      public void setActive(boolean active) {
            // No this qualifier is needed because the parameter is named active, so it does not
            // shadow the field.
            isActive = active;
      }

      public String getPlanName() {
            return planName;
      }

      public void setPlanName(String planName) {
            this.planName = planName;
      }

      public double getSubscriptionPrice() {
            return subscriptionPrice;
      }

      public void setSubscriptionPrice(double subscriptionPrice) {
            this.subscriptionPrice = subscriptionPrice;
      }

      /**
       * Not covered by the nine-argument constructor, so it is only set through setPlanCycle or
       * read back from a Parcel.
       */
      private String planCycle;

      public String getPlanCycle() {
            return planCycle;
      }

      public void setPlanCycle(String planCycle) {
            this.planCycle = planCycle;
      }
      /**
       * Like planCycle, this is only set through its setter or restored from a Parcel.
       */
      private String planGroup;

      public String getPlanGroup() {
            return planGroup;
      }

      public void setPlanGroup(String planGroup) {
            this.planGroup = planGroup;
      }
}
