package app.account.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/** Reply of the game-account login made with the platform SDK's sign-in. */
public class GasLoginResponse extends SimpleHttp.Response {
    /** 2 means the account is real-name verified. */
    @SerializedName(value = "realname_status", alternate = {"realNameStatus"})
    public int realNameStatus;
    @SerializedName("user_id")
    public String userId;
    /** The session token sent on every later request. */
    public String token;
    public String encrypt;

    @Override
    public String toString() {
        return "GasLoginResponse{realNameStatus=" + realNameStatus + ", userId=" + userId + "}";
    }
}
