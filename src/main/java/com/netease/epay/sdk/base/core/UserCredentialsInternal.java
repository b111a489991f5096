/*
 * Holds the login credentials handed to the SDK for one of three channels (token, cookie or outer
 * account), together with a LoginType tag, and carries them across Parcel boundaries. The Parcel
 * constructor reads the string fields back in exactly the order writeToParcel writes them.
 * validateData is the gate that checks that at least one channel's fields are filled in.
 */
package com.netease.epay.sdk.base.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserCredentialsInternal implements Parcelable {

    /**
     * The read order must match writeToParcel field for field; reordering either side shifts every
     * later value into the wrong field.
     */
    protected UserCredentialsInternal(Parcel in) {
        loginId = in.readString();
        loginToken = in.readString();
        loginKey = in.readString();
        cookie = in.readString();
        cookieType = in.readString();
        outerAccountId = in.readString();
        accountType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginId);
        dest.writeString(loginToken);
        dest.writeString(loginKey);
        dest.writeString(cookie);
        dest.writeString(cookieType);
        dest.writeString(outerAccountId);
        dest.writeString(accountType);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public enum LoginType {
        TOKEN, COOKIE, ACCOUNT, NULL, CHANNELWALLET, THIRD_PARTY, MARKET, POPO;
        public static final String TYPE_CHANNELWALLET = "CHANNELWALLET";
        public static final String TYPE_THIRD_PARTY = "THIRD_PARTY";
        public static final String TYPE_MARKET = "MARKET";
        public static final String TYPE_POPO = "POPO";

        /**
         * Maps an accountType string by exact, case-sensitive match, for example "MARKET" gives
         * MARKET but "market" gives NULL. Null or any other text, including the TOKEN, COOKIE and
         * ACCOUNT names, gives NULL, and because equals is called on the constant a null input
         * does not throw.
         */
        public static LoginType getOutAccountType(String type) {
            if (TYPE_CHANNELWALLET.equals(type)) {
                return CHANNELWALLET;
            } else if (TYPE_MARKET.equals(type)) {
                return MARKET;
            } else if (TYPE_THIRD_PARTY.equals(type)) {
                return THIRD_PARTY;
            } else if (TYPE_POPO.equals(type)) {
                return POPO;
            } else {
                return NULL;
            }
        }
    }


    /**
     * Stays NULL unless a value is passed to the LoginType constructor, since there is no setter.
     */
    private LoginType loginType = LoginType.NULL;//标识走哪个通道

    /**
     * 第一个通道，以token形式登录
     */
    public String loginId;
    public String loginToken;
    public String loginKey;//passportKey

    /**
     * 第二个通道，cookie回传
     */
    public String cookie;
    public String cookieType;

    /**
     * 第三个通道，外部账号登录
     */

    //看成一个账号id，可能是邮箱、可能是用户id，也可能是手机号
    public String outerAccountId;

    public String accountType;//渠道内钱包，反参为CHANNELWALLET，即LoginType的TYPE_CHANNELWALLET；第三方，反参为THIRD_PARTY，即LoginType的TYPE_THIRD_PARTY

    public UserCredentialsInternal(LoginType loginType) {
        this.loginType = loginType;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    /**
     * @return 外部账号：outerAccountId必填；
     * cookie：cookie,cookieType必填；
     * token：loginId, loginToken，loginKey必填
     */
    public boolean validateData() {
        // Passes if any one channel is complete, whatever loginType says: a non-empty
        // outerAccountId alone is enough, cookie needs both cookie fields, and token needs all
        // three. For example, only loginId and loginToken set gives false; TextUtils.isEmpty
        // treats null and "" alike.
        return (!TextUtils.isEmpty(outerAccountId))
                || (!TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(cookieType))
                || (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(loginToken) && !TextUtils.isEmpty(loginKey));
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor; newArray
     * only allocates an array of nulls.
     */
    public static final Creator<UserCredentialsInternal> CREATOR = new Creator<UserCredentialsInternal>() {
        @Override
        public UserCredentialsInternal createFromParcel(Parcel in) {
            return new UserCredentialsInternal(in);
        }

        @Override
        public UserCredentialsInternal[] newArray(int size) {
            return new UserCredentialsInternal[size];
        }
    };
}
