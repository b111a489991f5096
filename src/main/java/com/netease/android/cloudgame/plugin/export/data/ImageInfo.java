/*
 * A parcelable record of one image: its id, local path, URL, save path and size, plus a thumbnail
 * with its own path, URL, save path, size and position. The Parcel constructor and writeToParcel
 * move all thirteen fields in one fixed order. CREATOR can therefore rebuild an object with the
 * same values on the other side of a parcel.
 */
package com.netease.android.cloudgame.plugin.export.data;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ImageInfo implements Parcelable {
    public static final ImageInfoCreator CREATOR = new ImageInfoCreator(null);
    public String id;
    public String path;
    public String url;
    public String savePath;
    public String thumb;
    public String thumbUrl;
    public String thumbSavePath;
    /**
     * Full image size; both stay 0 until set or read from a parcel.
     */
    public int width;
    public int height;
    public int thumbWidth;
    public int thumbHeight;
    /**
     * Thumbnail position, printed as thumbPos by toString.
     */
    public int thumbX;
    public int thumbY;

    @Override 
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {

        // Lists the paths, URLs and the thumbnail size and position; width and height are left
        // out.
        StringBuilder stringBuilder = new StringBuilder("{id:");
        stringBuilder.append(this.id);
        stringBuilder.append(", path:");
        stringBuilder.append(this.path);
        stringBuilder.append(", url:");
        stringBuilder.append(this.url);
        stringBuilder.append(", savePath:");
        stringBuilder.append(this.savePath);
        stringBuilder.append(",thumb:");
        stringBuilder.append(this.thumb);
        stringBuilder.append(", thumbUrl:");
        stringBuilder.append(this.thumbUrl);
        stringBuilder.append(", thumbSavePath:");
        stringBuilder.append(this.thumbSavePath);
        stringBuilder.append(",thumbSize:(");
        stringBuilder.append(this.thumbWidth);
        stringBuilder.append(',');
        stringBuilder.append(this.thumbHeight);
        stringBuilder.append("), thumbPos(");
        stringBuilder.append(this.thumbX);
        stringBuilder.append(',');
        stringBuilder.append(this.thumbY);
        stringBuilder.append(")}");
        return stringBuilder.toString();
    }

    /**
     * Leaves every string null and every size 0 for callers to fill.
     */
    public ImageInfo() {
    }

    public ImageInfo(Parcel parcel) {
        // Reads must follow the write order exactly, seven strings then six ints; swapping any two
        // on one side shifts every later value.
        this.id = parcel.readString();
        this.path = parcel.readString();
        this.url = parcel.readString();
        this.savePath = parcel.readString();
        this.thumb = parcel.readString();
        this.thumbUrl = parcel.readString();
        this.thumbSavePath = parcel.readString();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.thumbWidth = parcel.readInt();
        this.thumbHeight = parcel.readInt();
        this.thumbX = parcel.readInt();
        this.thumbY = parcel.readInt();
    }

    @Override 
    public void writeToParcel(Parcel parcel, int flags) {
        // Each write is guarded on its own, so a null parcel gets nothing.
        if (parcel != null) parcel.writeString(this.id);
        if (parcel != null) parcel.writeString(this.path);
        if (parcel != null) parcel.writeString(this.url);
        if (parcel != null) parcel.writeString(this.savePath);
        if (parcel != null) parcel.writeString(this.thumb);
        if (parcel != null) parcel.writeString(this.thumbUrl);
        if (parcel != null) parcel.writeString(this.thumbSavePath);
        if (parcel != null) parcel.writeInt(this.width);
        if (parcel != null) parcel.writeInt(this.height);
        if (parcel != null) parcel.writeInt(this.thumbWidth);
        if (parcel != null) parcel.writeInt(this.thumbHeight);
        if (parcel != null) parcel.writeInt(this.thumbX);
        if (parcel != null) parcel.writeInt(this.thumbY);
    }

    public static final class ImageInfoCreator implements Parcelable.Creator  {

        /**
         * The marker argument is not used; CREATOR passes null.
         */
        public ImageInfoCreator(DefaultConstructorMarker m) {
        }

        @Override 
        public Object createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        /**
         * Returns an array of the given length holding only nulls.
         */
        @Override 
        public Object[] newArray(int size) {
            return new ImageInfo[size];
        }
    }
}
