/*
 * Holds one restaurant record (contact details, pricing, ratings, a drink list, an address and a
 * set of feature flags) and lets Android pass it between components as a Parcel. The protected
 * Parcel constructor and writeToParcel mirror each other. Each lets BasicResponse handle its own
 * part first, then handles this class's fields in one fixed sequence, with every boolean carried
 * as a single byte. CREATOR rebuilds instances by calling that constructor. A field added on one
 * side must be added at the same position on the other, or every later value is read from the
 * wrong bytes.
 */
package com.calvonor.customer.Models.representations.Restaurant;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.Models.representations.Drink.Drink;

import java.util.List;

/**
 * Implements both Parcelable and java.io.Serializable, so an instance can travel either as a
 * Parcel through CREATOR or through standard Java serialization. Only the Parcel path is written
 * out by hand here.
 */
public class Restaurant extends BasicResponse implements Parcelable, java.io.Serializable{
      private String name;
      private String internalID;
      private String emailId;
      private String contactNumber;
      private String contactPerson;
      private double comission;
      private String restaurantTimings;
      private String zomatoID;
      private double zomatoRating;
      private double costForTwo;
      private String status;
      /**
       * May be null. The Parcel round trip keeps null as null, because writeTypedList writes a
       * length of -1 that createTypedArrayList turns back into null rather than an empty list.
       */
      private List<Drink> drinks;
      private AddressDetail addressDetail;
      private String imageUrl;
      private boolean freeWifi;
      private boolean valetParking;
      private boolean liveMusic;
      private boolean romantic;
      private boolean danceFloor;
      private boolean dineOut;
      private boolean party;
      private boolean smokingZone;
      private boolean  economy;

      /**
       * Returns the primitive field, so the value is false until something sets it.
       */
      public boolean getAcceptFMoney() {
            return acceptFMoney;
      }

      /**
       * Takes a boxed Boolean but assigns it to a primitive boolean, so passing null throws
       * NullPointerException on unboxing.
       */
      public void setAcceptFMoney(Boolean acceptFMoney) {
            this.acceptFMoney = acceptFMoney;
      }

      private boolean acceptFMoney;

      /**
       * Boxes the primitive field on return, so the result is never null.
       */
      public Boolean getSpecificPlans() {
            return specificPlans;
      }

      /**
       * As with setAcceptFMoney, a null argument fails on unboxing into the primitive field.
       */
      public void setSpecificPlans(Boolean specificPlans) {
            this.specificPlans = specificPlans;
      }

      private boolean specificPlans;

      private String note;

      public String getNote() {
            return note;
      }

      public void setNote(String note) {
            this.note = note;
      }

      public boolean isEconomy() {
            return economy;
      }

      public void setEconomy(boolean economy) {
            this.economy = economy;
      }

      public boolean isCostly() {
            return costly;
      }

      public void setCostly(boolean costly) {
            this.costly = costly;
      }

      private boolean costly;
      private boolean happyHours;


      public Restaurant() {
      }

      /**
       * A Parcel carries no field names, only positions. This constructor must read values in
       * exactly the order writeToParcel wrote them.
       */
      protected Restaurant(Parcel in) {
            // Comes first because writeToParcel wrote the BasicResponse part before anything of
            // this class.
            super(in);
            name = in.readString();
            internalID = in.readString();
            emailId = in.readString();
            contactNumber = in.readString();
            contactPerson = in.readString();
            comission = in.readDouble();
            restaurantTimings = in.readString();
            zomatoID = in.readString();
            zomatoRating = in.readDouble();
            costForTwo = in.readDouble();
            status = in.readString();
            // Drink.CREATOR rebuilds each element of the list that writeTypedList stored.
            drinks = in.createTypedArrayList(Drink.CREATOR);
            // Supplies AddressDetail's class loader so unmarshalling can resolve the nested
            // object's class.
            addressDetail = in.readParcelable(AddressDetail.class.getClassLoader());
            imageUrl = in.readString();
            // Each flag was written as byte 1 or 0. Any nonzero byte reads back as true.
            freeWifi = in.readByte() != 0;
            valetParking = in.readByte() != 0;
            liveMusic = in.readByte() != 0;
            romantic = in.readByte() != 0;
            danceFloor = in.readByte() != 0;
            dineOut = in.readByte() != 0;
            party = in.readByte() != 0;
            smokingZone = in.readByte() != 0;
            economy = in.readByte() != 0;
            costly = in.readByte() != 0;
            happyHours = in.readByte() != 0;
            // distance and minimumBill are declared further down the class, yet they sit here in
            // the stream. Parcel order is fixed by these two methods, not by where fields are
            // declared.
            distance = in.readDouble();
            note = in.readString();
            minimumBill = in.readDouble();
            acceptFMoney = in.readByte() != 0;
            specificPlans = in.readByte() != 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
            // Writes the BasicResponse part first so the constructor can pass the same Parcel to
            // super(in) before reading its own fields.
            super.writeToParcel(dest, flags);
            dest.writeString(name);
            dest.writeString(internalID);
            dest.writeString(emailId);
            dest.writeString(contactNumber);
            dest.writeString(contactPerson);
            dest.writeDouble(comission);
            dest.writeString(restaurantTimings);
            dest.writeString(zomatoID);
            dest.writeDouble(zomatoRating);
            dest.writeDouble(costForTwo);
            dest.writeString(status);
            dest.writeTypedList(drinks);
            // Passes flags through so the nested AddressDetail writes itself under the same flags
            // as this object.
            dest.writeParcelable(addressDetail, flags);
            dest.writeString(imageUrl);
            // Encodes each boolean as one byte: true becomes 1 and false becomes 0. For example, a
            // restaurant with free wifi and nothing else writes 1 followed by zeros for the
            // remaining flags in this block.
            dest.writeByte((byte) (freeWifi ? 1 : 0));
            dest.writeByte((byte) (valetParking ? 1 : 0));
            dest.writeByte((byte) (liveMusic ? 1 : 0));
            dest.writeByte((byte) (romantic ? 1 : 0));
            dest.writeByte((byte) (danceFloor ? 1 : 0));
            dest.writeByte((byte) (dineOut ? 1 : 0));
            dest.writeByte((byte) (party ? 1 : 0));
            dest.writeByte((byte) (smokingZone ? 1 : 0));
            dest.writeByte((byte) (economy ? 1 : 0));
            dest.writeByte((byte) (costly ? 1 : 0));
            dest.writeByte((byte) (happyHours ? 1 : 0));
            // These five values close the stream. The constructor reads them in the same sequence:
            // double, string, double, byte, byte.
            dest.writeDouble(distance);
            dest.writeString(note);
            dest.writeDouble(minimumBill);
            dest.writeByte((byte) (acceptFMoney ? 1 : 0));
            dest.writeByte((byte) (specificPlans ? 1 : 0));
      }

      @Override
      public int describeContents() {
            // Returns 0 because no field here is a file descriptor needing special marshalling.
            return 0;
      }

      /**
       * Android looks up this public static field by the name CREATOR to rebuild Restaurant
       * objects from a Parcel, including elements of typed lists and arrays.
       */
      public static final Creator<Restaurant> CREATOR = new Creator<Restaurant>() {
            @Override
            public Restaurant createFromParcel(Parcel in) {
                  return new Restaurant(in);
            }

            @Override
            public Restaurant[] newArray(int size) {
                  // Only allocates the array, so every slot starts as null.
                  return new Restaurant[size];
            }
      };

      public boolean isDanceFloor() {
            return danceFloor;
      }

      public void setDanceFloor(boolean danceFloor) {
            this.danceFloor = danceFloor;
      }

      public boolean isDineOut() {
            return dineOut;
      }

      public void setDineOut(boolean dineOut) {
            this.dineOut = dineOut;
      }

      public boolean isFreeWifi() {
            return freeWifi;
      }

      public void setFreeWifi(boolean freeWifi) {
            this.freeWifi = freeWifi;
      }

      public boolean isLiveMusic() {
            return liveMusic;
      }

      public void setLiveMusic(boolean liveMusic) {
            this.liveMusic = liveMusic;
      }

      public boolean isParty() {
            return party;
      }

      public void setParty(boolean party) {
            this.party = party;
      }

      public boolean isRomantic() {
            return romantic;
      }

      public void setRomantic(boolean romantic) {
            this.romantic = romantic;
      }

      public boolean isSmokingZone() {
            return smokingZone;
      }

      public void setSmokingZone(boolean smokingZone) {
            this.smokingZone = smokingZone;
      }

      public boolean isValetParking() {
            return valetParking;
      }

      public void setValetParking(boolean valetParking) {
            this.valetParking = valetParking;
      }

      public String getContactPerson() {
            return contactPerson;
      }

      public void setContactPerson(String contactPerson) {
            this.contactPerson = contactPerson;
      }

      public double getComission() {
            return comission;
      }

      public void setComission(double comission) {
            this.comission = comission;
      }

      public String getZomatoID() {
            return zomatoID;
      }

      public void setZomatoID(String zomatoID) {
            this.zomatoID = zomatoID;
      }

      public double getZomatoRating() {
            return zomatoRating;
      }

      public void setZomatoRating(double zomatoRating) {
            this.zomatoRating = zomatoRating;
      }

      public double getCostForTwo() {
            return costForTwo;
      }

      public void setCostForTwo(double costForTwo) {
            this.costForTwo = costForTwo;
      }

      public String getContactNumber() {
            return contactNumber;
      }

      public void setContactNumber(String contactNumber) {
            this.contactNumber = contactNumber;
      }

      public List<Drink> getDrinks() {
            return drinks;
      }

      public void setDrinks(List<Drink> drinks) {
            this.drinks = drinks;
      }

      public String getEmailId() {
            return emailId;
      }

      public void setEmailId(String emailId) {
            this.emailId = emailId;
      }

      public String getInternalID() {
            return internalID;
      }

      public void setInternalID(String internalID) {
            this.internalID = internalID;
      }

      public String getName() {
            return name;
      }

      public void setName(String name) {
            this.name = name;
      }

      public String getStatus() {
            return status;
      }

      public void setStatus(String status) {
            this.status = status;
      }

      public AddressDetail getAddressDetail() {
            return addressDetail;
      }

      public void setAddressDetail(AddressDetail addressDetail) {
            this.addressDetail = addressDetail;
      }

      public String getImageUrl() {
            return imageUrl;
      }

      public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
      }


      public String getRestaurantTimings() {
            return restaurantTimings;
      }

      public void setRestaurantTimings(String restaurantTimings) {
            this.restaurantTimings = restaurantTimings;
      }
      public double getDistance() {
            return distance;
      }

      public void setDistance(double distance) {
            this.distance = distance;
      }

      /**
       * Stored as given, with no unit or range enforced. It is carried in the Parcel straight
       * after the feature flags.
       */
      private double distance;

      public boolean isHappyHours() {
            return happyHours;
      }

      public void setHappyHours(boolean happyHours) {
            this.happyHours = happyHours;
      }

      /**
       * Stored as given, without validation. It travels in the Parcel between note and
       * acceptFMoney.
       */
      private double minimumBill;

      public double getMinimumBill() {
            return minimumBill;
      }

      public void setMinimumBill(double minimumBill) {
            this.minimumBill = minimumBill;
      }
}
