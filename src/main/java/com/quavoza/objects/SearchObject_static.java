/*
 * A Parcelable that carries no state: writeToParcel writes nothing, describeContents reports no
 * special contents, and the CREATOR returns a fresh instance from the no-argument constructor
 * without reading the parcel.
 */
package com.quavoza.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchObject_static implements Parcelable {

    public SearchObject_static() {
    }

    public void writeToParcel(Parcel parcel, int i) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SearchObject_static> CREATOR = new Parcelable.Creator<SearchObject_static>() {
        public SearchObject_static createFromParcel(Parcel parcel) {
            return new SearchObject_static();
        }

        public SearchObject_static[] newArray(int size) {
            return new SearchObject_static[size];
        }
    };
}
