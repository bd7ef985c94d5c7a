package com.quavoza.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchObject_static implements Parcelable {

    public SearchObject_static() {
    }

    /**
     * writeToParcel writes nothing, so a parceled instance carries no data.
     */
    public void writeToParcel(Parcel parcel, int i) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
