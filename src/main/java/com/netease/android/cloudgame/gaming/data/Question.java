/*
 * Gson model of a question entry (id, title, content, type, rank and two timestamps) with a local
 * checked flag, and also a Parcelable. writeToParcel checks the parcel and writes only the int 1.
 * QuestionCreator reads that int and returns a new, field-less Question when it is non-zero, or
 * null when it is zero.
 */
package com.netease.android.cloudgame.gaming.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class Question implements Parcelable {

    @SerializedName("question_id")
    public String questionId;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("question_type")
    public String questionType;

    @SerializedName("rank")
    public int rank;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("update_time")
    public long updateTime;

    /**
     * Carries no SerializedName, so Gson fills it only from a literal "checked" key; otherwise it
     * starts false.
     */
    public boolean checked;

    /**
     * The raw Creator type means createFromParcel returns Object, and callers cast the result.
     */
    public static final Parcelable.Creator CREATOR = new QuestionCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (parcel != null) {
            // This single int is the whole parcel payload and is what
            // QuestionCreator.createFromParcel reads back.
            parcel.writeInt(1);
        } else {
            Intrinsics.throwNpe("parcel");
            throw null;
        }
    }

    public static final class QuestionCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            if (parcel != null) {
                // For example, a parcel holding 1 yields a new default Question and a parcel
                // holding 0 yields null.
                return parcel.readInt() != 0 ? new Question() : null;
            }

            Intrinsics.throwNpe("in");
            throw null;
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int size) {
            return new Question[size];
        }
    }
}
