/*
 * Gson model of a feedback list response: a list of items plus an unread count and a total. Each
 * Item is a Serializable record of one submitted feedback with its description, reply, reply
 * status and three timestamps. The accessors wrap the public fields directly, with two exceptions.
 * getReply hands the stored reply and a fixed acknowledgement text to ExtFunctionsKt.s and returns
 * its result. setReplyStatus refuses null.
 */
package com.netease.android.cloudgame.gaming.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.io.Serializable;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbacksResponse extends SimpleHttp.Response {

    /**
     * Gson leaves this null when the response has no "items" key, so callers must handle a null
     * list as well as an empty one.
     */
    @SerializedName("items")
    public List<Item> items;

    /**
     * Defaults to 0 when the key is absent, as does total.
     */
    @SerializedName("no_read_num")
    public int noReadNum;

    @SerializedName("total")
    public int total;

    public final List<Item> getItems() {
        return items;
    }

    public final int getNoReadNum() {
        return noReadNum;
    }

    public final int getTotal() {
        return total;
    }

    public final void setItems(List<Item> items) {
        this.items = items;
    }

    public final void setNoReadNum(int noReadNum) {
        this.noReadNum = noReadNum;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    /**
     * Serializable so one item can be written out with Java serialization on its own, apart from
     * the response.
     */
    public static final class Item implements Serializable {

        @SerializedName("create_time")
        public long createTime;

        @SerializedName("description")
        public String description;

        @SerializedName("feedback_id")
        public String feedbackId;

        @SerializedName("reply")
        public String reply;

        /**
         * The initializer runs through the implicit no-arg constructor, so a response without
         * "reply_status" keeps "pending". An explicit JSON null still overwrites it, because Gson
         * sets the field directly.
         */
        @SerializedName("reply_status")
        public String replyStatus = "pending";

        @SerializedName("reply_time")
        public long replyTime;

        @SerializedName("update_time")
        public long updateTime;

        public final long getCreateTime() {
            return createTime;
        }

        public final String getDescription() {
            return description;
        }

        public final String getFeedbackId() {
            return feedbackId;
        }

        public final String getReply() {
            // The raw field is passed through unchanged together with the fixed acknowledgement
            // text, and whatever ExtFunctionsKt.s returns is what callers see.
            return ExtFunctionsKt.s(reply, "您好，你的问题我们已经收到了解，并会尽快处理给您一个满意答复。");
        }

        public final String getReplyStatus() {
            return replyStatus;
        }

        public final long getReplyTime() {
            return replyTime;
        }

        public final long getUpdateTime() {
            return updateTime;
        }

        public final void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public final void setDescription(String description) {
            this.description = description;
        }

        public final void setFeedbackId(String feedbackId) {
            this.feedbackId = feedbackId;
        }

        public final void setReply(String reply) {
            this.reply = reply;
        }

        public final void setReplyStatus(String replyStatus) {
            // A null argument makes Intrinsics.throwNpe throw before anything is stored, so this
            // setter cannot put a null into the field; the following throw is never reached.
            if (replyStatus != null) {
                this.replyStatus = replyStatus;
            } else {
                Intrinsics.throwNpe("<set-?>");
                throw null;
            }
        }

        public final void setReplyTime(long replyTime) {
            this.replyTime = replyTime;
        }

        public final void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }
}
