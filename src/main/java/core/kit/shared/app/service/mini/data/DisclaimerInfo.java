/*
 * Gson fills these public fields from the reply keys named in SerializedName. The counts and the
 * daily limit arrive as strings, not numbers. The two has-checks let a caller tell whether each
 * background value was actually sent.
 */
package core.kit.shared.app.service.mini.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * Mini launcher settings from /api/v1/micro_configs: disclaimers, background images, whether the
 * payment state is reset, the full game's package name and the login-award toast data.
 */
public class DisclaimerInfo extends SimpleHttp.Response {
    @SerializedName("top_disclaimer")
    public String topDisclaimer;
    @SerializedName("bottom_disclaimer")
    public String bottomDisclaimer;
    @SerializedName("pad_bg")
    public String padBg;
    @SerializedName("phone_bg")
    public String phoneBg;
    @SerializedName("reset_state")
    public boolean resetState;
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("new_user_count")
    public String newUserCount;
    @SerializedName("new_user_toast")
    public String newUserToastTemplate;
    @SerializedName("daily_count")
    public String dailyCount;
    @SerializedName("daily_limit")
    public String dailyLimit;
    @SerializedName("today_toast")
    public String todayToastTemplate;

    public boolean hasPadBg() {
        // Null and empty count alike as no background: a missing key leaves the field null, and an
        // empty string also reads as none.
        return padBg != null && !padBg.isEmpty();
    }

    public boolean hasPhoneBg() {
        return phoneBg != null && !phoneBg.isEmpty();
    }
}
