/*
 * A parcelable group of images with an id, a name and an image count. Equality and hash use only
 * the id. CREATOR rebuilds a bucket from a parcel that writeToParcel filled in the same field
 * order.
 */
package com.netease.android.cloudgame.plugin.export.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ImageBucket implements Parcelable {
    public static final ImageBucketCreator CREATOR = new ImageBucketCreator(null);
    public String id;
    public String name;
    public int count;

    public ImageBucket(Parcel parcel) {
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.count = parcel.readInt();
    }

    /**
     * This constructor leaves count at 0.
     */
    public ImageBucket(String str, String str2) {
        this.id = str;
        this.name = str2;
    }

    @Override 
    public int describeContents() {
        return 0;
    }

    @Override 
    public boolean equals(Object object) {
        String str = this.id;
        // Any object that is not an ImageBucket is unequal; name and count are ignored, so buckets
        // with id "a" and counts 3 and 5 are equal.
        if (object != null && !(object instanceof ImageBucket)) return false;
        ImageBucket bucket = (ImageBucket) object;
        String str2 = bucket != null ? bucket.id : null;
        return ExtFunctionsKt.isSameText(str, str2);
    }

    @Override
    public int hashCode() {
        // Uses only the id, matching equals, and a null id hashes to 0.
        return this.id != null ? this.id.hashCode() : 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("{id:");
        stringBuilder.append(this.id);
        stringBuilder.append(", name:");
        stringBuilder.append(this.name);
        stringBuilder.append(", count:");
        stringBuilder.append(this.count);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override 
    public void writeToParcel(Parcel parcel, int n) {
        // The order id, name, count must match the reads in the Parcel constructor; with a null
        // parcel nothing is written.
        if (parcel != null) parcel.writeString(this.id);
        if (parcel != null) parcel.writeString(this.name);
        if (parcel != null) parcel.writeInt(this.count);
    }

    public static final class ImageBucketCreator implements Parcelable.Creator  {

        /**
         * The marker argument is not used; CREATOR passes null.
         */
        public ImageBucketCreator(DefaultConstructorMarker m) {
        }

        @Override 
        public Object createFromParcel(Parcel source) {
            return new ImageBucket(source);
        }

        /**
         * Returns an array of the given length holding only nulls, as Parcelable.Creator expects.
         */
        @Override 
        public Object[] newArray(int size) {
            return new ImageBucket[size];
        }
    }
}
