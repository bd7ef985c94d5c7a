/*
 * Holds plain trip values (origin and destination ints, a round-trip flag, depart and return
 * longs, traveler and wheelchair counts, plus id and includeInSelectList) and flattens them into a
 * Parcel. writeToParcel and CREATOR must handle the fields in the same order and with the same
 * types, because a Parcel is read by position.
 */
package com.quavoza.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationObject implements Parcelable {
    private int origin;
    private int destination;
    private boolean roundTrip;
    private long dateDepart;
    private long dateReturn;
    private int travelers;
    private boolean wheelchair;
    private int wheelchairUsers;

    /**
     * Has no getter or setter; it is set only when the object is rebuilt from a Parcel and is
     * written back out unchanged.
     */
    private int id;
    private int includeInSelectList;

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public int getDestination() {
        return destination;
    }

    public void setDestination(int destination) {
        this.destination = destination;
    }

    public boolean isRoundTrip() {
        return roundTrip;
    }

    public void setRoundTrip(boolean roundTrip) {
        this.roundTrip = roundTrip;
    }

    public long getDateDepart() {
        return dateDepart;
    }

    public void setDateDepart(long dateDepart) {
        this.dateDepart = dateDepart;
    }

    public long getDateReturn() {
        return dateReturn;
    }

    public void setDateReturn(long dateReturn) {
        this.dateReturn = dateReturn;
    }

    public int getTravelers() {
        return travelers;
    }

    public void setTravelers(int travelers) {
        this.travelers = travelers;
    }

    public boolean isWheelchair() {
        return wheelchair;
    }

    public void setWheelchair(boolean wheelchair) {
        this.wheelchair = wheelchair;
    }

    public int getWheelchairUsers() {
        return wheelchairUsers;
    }

    public void setWheelchairUsers(int wheelchairUsers) {
        this.wheelchairUsers = wheelchairUsers;
    }

    public int getIncludeInSelectList() {
        return includeInSelectList;
    }

    public void setIncludeInSelectList(int includeInSelectList) {
        this.includeInSelectList = includeInSelectList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is the wire format. Any field added or moved here must be mirrored in
        // createFromParcel, or every later field reads the wrong bytes.
        parcel.writeInt(origin);
        parcel.writeInt(destination);
        // Booleans are written as int 1 or 0; the reader treats only 1 as true.
        parcel.writeInt(roundTrip ? 1 : 0);
        parcel.writeLong(dateDepart);
        parcel.writeLong(dateReturn);
        parcel.writeInt(travelers);
        parcel.writeInt(wheelchair ? 1 : 0);
        parcel.writeInt(wheelchairUsers);
        parcel.writeInt(id);
        parcel.writeInt(includeInSelectList);
    }

    /**
     * Parcelable requires a public static CREATOR field, which the framework uses to rebuild
     * instances from a Parcel.
     */
    public static final Parcelable.Creator<LocationObject> CREATOR = new Parcelable.Creator<LocationObject>() {
        @Override
        public LocationObject createFromParcel(Parcel parcel) {
            // Uses the implicit no-argument constructor and then fills the private fields
            // directly, which the anonymous class can do because it is nested in LocationObject.
            LocationObject location = new LocationObject();
            location.origin = parcel.readInt();
            location.destination = parcel.readInt();
            location.roundTrip = parcel.readInt() == 1;
            location.dateDepart = parcel.readLong();
            location.dateReturn = parcel.readLong();
            location.travelers = parcel.readInt();
            location.wheelchair = parcel.readInt() == 1;
            location.wheelchairUsers = parcel.readInt();
            location.id = parcel.readInt();
            location.includeInSelectList = parcel.readInt();
            return location;
        }

        @Override
        public LocationObject[] newArray(int size) {
            // Returns an array of nulls of the given size for the framework to fill.
            return new LocationObject[size];
        }
    };
}
