package com.netease.android.cloudgame.enhance.upgrade;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * The current client version, as GET /api/v2/micro_versions/@current answers. hasUpgrade and
 * isNewVersion are worked out by the client from the version it runs.
 */
public final class UpgradeResponse extends SimpleHttp.Response {
    @SerializedName("version")
    public long version;
    @SerializedName("download_url")
    public String downloadUrl;
    @SerializedName("md5")
    public String md5;
    @SerializedName("package_name")
    public String packageName;
    /** Text shown in the upgrade dialog. */
    @SerializedName("tips")
    public String tips;
    /** The user may not go on without upgrading. */
    @SerializedName("force_update")
    public boolean forceUpdate;
    public transient boolean hasUpgrade;
    public transient boolean isNewVersion;
}
