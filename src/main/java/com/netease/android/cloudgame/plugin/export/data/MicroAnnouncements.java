/*
 * Server reply with a list of announcements and a separate total, mapped from the items and total
 * keys.
 */
package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.List;

public final class MicroAnnouncements extends SimpleHttp.Response {
    @SerializedName("items")
    public List<Announcement> items;
    /**
     * Read from the reply as its own count, not computed from items.
     */
    @SerializedName("total")
    public int total;

    public final List<Announcement> getItems() {
        return this.items;
    }

    public final int getTotal() {
        return this.total;
    }

    public final void setItems(List<Announcement> list) {
        this.items = list;
    }

    public final void setTotal(int i) {
        this.total = i;
    }

    /**
     * One announcement entry, with its id, titles, content and auto-popup flag.
     */
    public static final class Announcement {
        @SerializedName("announcement_id")
        public String announcementId;
        @SerializedName("auto_popup_switch")
        public boolean autoPopupSwitch;
        @SerializedName("content")
        public String content;
        @SerializedName("short_title")
        public String shortTitle;
        @SerializedName("title")
        public String title;
    }
}
