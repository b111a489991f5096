/*
 * Keeps one process-wide set of user and connection settings, each mirrored between a public field
 * and an entry in a preferences file named gamemsdk_set_xml2. Every setter except setChannel
 * writes both the field and the stored entry; setToken skips null, and setActivationCodeKey goes
 * through setSecretKey. Every getter except getChannel re-reads the stored entry and overwrites
 * the field, so the stored value wins over a field assigned directly. All preference access goes
 * through initSharedPreferences, which builds the helper from mContext on first use. For that
 * reason, the instance must hold a usable context before any getter or setter runs.
 */
package com.eldanex.gamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.eldanex.storage.WLStorageFactory;

import app.util.StringUtils2;

import app.plugin.util.SharedPrefsHelper;
import app.plugin.util.WLUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * 保存user相关内容
 */
@Deprecated
public class MyUser implements Serializable {


    public String userid;
    /**
     * Created lazily by initSharedPreferences, and null until the first getter or setter runs.
     */
    public SharedPrefsHelper mMyUserSPUtil;//sharedpreferhelper的实例
    /**
     * Set by the constructor. Through getInstances, it is the context passed by the first caller,
     * and it is used to build the preferences helper.
     */
    public Context mContext;
    public String uuid;
    public int delay;
    public String selectServerID;
    public String gsm;
    public String gsm_bak;
    public int gsm_port;
    public String vbufPermission;
    public int versionCode;
    public String Token;
    public int device_id;
    public String res;
    public String ns_id;
    public String instanceId;
    public boolean binding_code;
    public String games;
    public String resgion;
    public int saveNumNoUpload;
    public String refreshToken;
    public String recordid;


    public String secret;
    public String secretKey;
    public String tenantKey;


    public String servierRegionId;

    /**
     * Decrypts an encrypted activation code and stores the secretKey value found in it. The key is
     * the fixed string below, prefixed with tenantKey when that field is non-empty. It reads the
     * field directly rather than calling getTenantKey, so a tenant key held only in preferences is
     * not used unless a getter or setter has loaded it into the field first.
     */
    public void setActivationCodeKey(String encryptionActivationCode) {
        // 解密激活码，密钥为租户key拼接固定key
        try {
            String key = "ACTIVATION_KEY_PLACEHOLDER";
            if (!TextUtils.isEmpty(tenantKey)) {
                key = StringUtils2.newBuilder(tenantKey).append(key).toString();
            }
            // The decrypted text is parsed as a query string into name/value pairs. If it holds no
            // secretKey entry, setSecretKey receives null.
            String decrypt = StringUtils2.decrypt(encryptionActivationCode, key);
            Map<String, String> query = WLUtils.parseQuery(decrypt);
            String secret = query.get("secret");
            setSecretKey(query.get("secretKey"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBinding_code(boolean binding_code) {
        this.binding_code = binding_code;
        initSharedPreferences(mContext);
        // Each persisting setter writes through the helper's editor and calls apply right after,
        // so every value is applied on its own call rather than batched with others.
        mMyUserSPUtil.editor.putBoolean("binding_code", binding_code);
        mMyUserSPUtil.editor.apply();

    }

    /**
     * Channel lives only in memory. It is never written to preferences, so it is not restored by
     * getChannel once this instance is gone.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String channel;

    public void setDelay(int delay) {
        initSharedPreferences(mContext);
        this.delay = delay;
        mMyUserSPUtil.editor.putInt("ping_delay", delay);
        mMyUserSPUtil.editor.apply();

    }

    public void setDevice_id(int device_id) {
        initSharedPreferences(mContext);
        this.device_id = device_id;
        mMyUserSPUtil.editor.putInt("deviceId", device_id);
        mMyUserSPUtil.editor.apply();

    }

    public void setGames(String games) {
        this.games = games;
        initSharedPreferences(mContext);
        mMyUserSPUtil.editor.putString("game_ids", games);
        mMyUserSPUtil.editor.apply();

    }

    public void setGsm(String gsm) {
        initSharedPreferences(mContext);
        this.gsm = gsm;
        mMyUserSPUtil.editor.putString("gsm", gsm);
        mMyUserSPUtil.editor.apply();

    }

    public void setGsm_bak(String gsm_bak) {
        initSharedPreferences(mContext);
        this.gsm_bak = gsm_bak;
        mMyUserSPUtil.editor.putString("gsm_bak", gsm_bak);
        mMyUserSPUtil.editor.apply();

    }

    public void setGsm_port(int gsm_port) {
        initSharedPreferences(mContext);
        this.gsm_port = gsm_port;
        mMyUserSPUtil.editor.putInt("gsm_port", gsm_port);
        mMyUserSPUtil.editor.apply();


    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
        initSharedPreferences(mContext);
        mMyUserSPUtil.editor.putString("instanceId", instanceId);
        mMyUserSPUtil.editor.apply();

    }

    public void setNs_id(String ns_id) {
        initSharedPreferences(mContext);
        this.ns_id = ns_id;
        // Stored under the key "sn_id", not "ns_id", and getNs_id reads the same key. Several
        // fields use keys that differ from their names: select_server, game_ids, resgion_ids,
        // ping_delay, vbuf, deviceId, server_regionid, userId, token and version_code. Any key
        // change must therefore be made in the setter and the getter together.
        mMyUserSPUtil.editor.putString("sn_id", ns_id);
        mMyUserSPUtil.editor.apply();

    }

    public void setRecordid(String recordid) {
        this.recordid = recordid;
        initSharedPreferences(mContext);
        mMyUserSPUtil.editor.putString("recordid", recordid);
        mMyUserSPUtil.editor.apply();


    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        initSharedPreferences(mContext);
        mMyUserSPUtil.editor.putString("refreshToken", refreshToken);
        mMyUserSPUtil.editor.apply();

    }

    public void setRes(String res) {
        this.res = res;
        initSharedPreferences(mContext);
        mMyUserSPUtil.editor.putString("res", res);
        mMyUserSPUtil.editor.apply();

    }

    public void setResgion(String resgion) {
        this.resgion = resgion;
        initSharedPreferences(mContext);
        mMyUserSPUtil.editor.putString("resgion_ids", resgion);
        mMyUserSPUtil.editor.apply();

    }

    public void setSaveNumNoUpload(int saveNumNoUpload) {

        this.saveNumNoUpload = saveNumNoUpload;
        initSharedPreferences(mContext);
        mMyUserSPUtil.editor.putInt("saveNumNoUpload", saveNumNoUpload);
        mMyUserSPUtil.editor.apply();
    }

    public void setSecret(String secret) {
        this.secret = secret;
        initSharedPreferences(mContext);
        mMyUserSPUtil.editor.putString("secret", secret);
        mMyUserSPUtil.editor.apply();


    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        initSharedPreferences(mContext);
        mMyUserSPUtil.editor.putString("secretKey", secretKey);
        mMyUserSPUtil.editor.apply();


    }

    public void setSelectServerID(String selectServerID) {
        initSharedPreferences(mContext);
        this.selectServerID = selectServerID;
        mMyUserSPUtil.editor.putString("select_server", selectServerID);
        mMyUserSPUtil.editor.apply();

    }

    /**
     * Unlike the other setters, this writes preferences before the field; the end state is the
     * same.
     */
    public void setServierRegionId(String servierRegionId) {
        initSharedPreferences(mContext);
        mMyUserSPUtil.editor.putString("server_regionid", servierRegionId);
        mMyUserSPUtil.editor.apply();
        this.servierRegionId = servierRegionId;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
        initSharedPreferences(mContext);
        mMyUserSPUtil.editor.putString("tenantKey", tenantKey);
        mMyUserSPUtil.editor.apply();

    }

    public void setToken(String token) {
        // A null token is ignored, so neither the field nor the stored token changes. An empty
        // string is still stored.
        if (null == token) return;
        initSharedPreferences(mContext);
        Token = token;
        mMyUserSPUtil.editor.putString("token", token);
        mMyUserSPUtil.editor.apply();

    }

    public void setUserid(String userid) {
        initSharedPreferences(mContext);
        this.userid = userid;
        mMyUserSPUtil.editor.putString("userId", userid);
        mMyUserSPUtil.editor.apply();

    }

    public void setUuid(String uuid) {
        initSharedPreferences(mContext);
        this.uuid = uuid;
        mMyUserSPUtil.editor.putString("uuid", uuid);
        mMyUserSPUtil.editor.apply();

    }

    public void setVbufPermission(String vbufPermission) {
        initSharedPreferences(mContext);
        this.vbufPermission = vbufPermission;
        mMyUserSPUtil.editor.putString("vbuf", vbufPermission);
        mMyUserSPUtil.editor.apply();

    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        initSharedPreferences(mContext);
        mMyUserSPUtil.editor.putInt("version_code", versionCode);
        mMyUserSPUtil.editor.apply();


    }

    public String getChannel() {
        return channel;
    }

    public int getDelay() {
        initSharedPreferences(mContext);
        // Re-reads the stored value on each call and overwrites the field. With nothing stored
        // yet, it returns 999, not the field's current value.
        delay = mMyUserSPUtil.prefs.getInt("ping_delay", 999);
        return delay;

    }

    public int getDevice_id() {
        initSharedPreferences(mContext);
        // Returns 0 when no device id has been stored.
        device_id = mMyUserSPUtil.prefs.getInt("deviceId", 0);
        return device_id;

    }

    public String getGames() {
        initSharedPreferences(mContext);
        games = mMyUserSPUtil.prefs.getString("game_ids", "");
        return games;

    }

    public String getGsm() {
        initSharedPreferences(mContext);
        gsm = mMyUserSPUtil.prefs.getString("gsm", "");
        return gsm;

    }

    public String getGsm_bak() {
        initSharedPreferences(mContext);
        gsm_bak = mMyUserSPUtil.prefs.getString("gsm_bak", "");
        return gsm_bak;

    }

    public int getGsm_port() {
        initSharedPreferences(mContext);
        // Falls back to port 8001 when none is stored.
        gsm_port = mMyUserSPUtil.prefs.getInt("gsm_port", 8001);
        return gsm_port;

    }

    public String getInstanceId() {
        initSharedPreferences(mContext);
        instanceId = mMyUserSPUtil.prefs.getString("instanceId", "");
        return instanceId;

    }

    public String getNs_id() {
        initSharedPreferences(mContext);
        // The default is the string "0", not an empty string; getUuid and getServierRegionId use
        // the same default.
        ns_id = mMyUserSPUtil.prefs.getString("sn_id", "0");
        return ns_id;


    }

    public String getRecordid() {
        initSharedPreferences(mContext);
        recordid = mMyUserSPUtil.prefs.getString("recordid", "");
        return recordid;
    }

    public String getRefreshToken() {
        initSharedPreferences(mContext);
        // Unlike the other getters, this one falls back to the current field. A refresh token
        // assigned to the field but never stored is therefore returned as is, rather than being
        // replaced by an empty default.
        refreshToken = mMyUserSPUtil.prefs.getString("refreshToken", refreshToken);
        return refreshToken;
    }

    public String getRes() {
        initSharedPreferences(mContext);
        res = mMyUserSPUtil.prefs.getString("res", "");
        return res;
    }

    public String getResgion() {
        initSharedPreferences(mContext);
        resgion = mMyUserSPUtil.prefs.getString("resgion_ids", "");
        return resgion;

    }

    public int getSaveNumNoUpload() {

        initSharedPreferences(mContext);
        saveNumNoUpload = mMyUserSPUtil.prefs.getInt("saveNumNoUpload", 0);
        return saveNumNoUpload;
    }

    public String getSecret() {

        initSharedPreferences(mContext);
        secret = mMyUserSPUtil.prefs.getString("secret", "");
        return secret;

    }

    public String getSecretKey() {
        initSharedPreferences(mContext);
        secretKey = mMyUserSPUtil.prefs.getString("secretKey", "");
        return secretKey;


    }

    public String getSelectServerID() {
        initSharedPreferences(mContext);
        selectServerID = mMyUserSPUtil.prefs.getString("select_server", "");
        return selectServerID;
    }

    public String getServierRegionId() {
        initSharedPreferences(mContext);
        servierRegionId = mMyUserSPUtil.prefs.getString("server_regionid", "0");
        return servierRegionId;

    }

    public String getTenantKey() {
        initSharedPreferences(mContext);
        tenantKey = mMyUserSPUtil.prefs.getString("tenantKey", "");
        return tenantKey;


    }

    public String getToken() {
        initSharedPreferences(mContext);
        // Returns an empty string when no token has been stored.
        Token = mMyUserSPUtil.prefs.getString("token", "");
        return Token;
    }

    public String getUserid() {
        initSharedPreferences(mContext);
        userid = mMyUserSPUtil.prefs.getString("userId", "");
        return userid;
    }

    public String getUuid() {
        initSharedPreferences(mContext);
        uuid = mMyUserSPUtil.prefs.getString("uuid", "0");
        return uuid;

    }

    public String getVbufPermission() {

        initSharedPreferences(mContext);
        vbufPermission = mMyUserSPUtil.prefs.getString("vbuf", "");
        return vbufPermission;

    }

    public int getVersionCode() {
        initSharedPreferences(mContext);
        versionCode = mMyUserSPUtil.prefs.getInt("version_code", 0);
        return versionCode;
    }

    /**
     * Builds the helper once, on the file gamemsdk_set_xml2, and ignores the context on later
     * calls. Every getter and setter passes mContext, so whatever mContext holds at that first
     * call is what reaches the helper's constructor.
     */
    public void initSharedPreferences(Context context) {
        if (mMyUserSPUtil == null) {
            mMyUserSPUtil = new SharedPrefsHelper(context, "gamemsdk_set_xml2");
        }
    }

    public boolean isBinding_code() {

        initSharedPreferences(mContext);
        binding_code = mMyUserSPUtil.prefs.getBoolean("binding_code", false);
        return binding_code;

    }

    /**
     * Prints only the in-memory fields and does not read preferences, so its values may lag behind
     * what the getters would return. instanceId, recordid, channel, secret, secretKey and
     * tenantKey are left out.
     */
    @Override
    public String toString() {
        return "MyUser{" +
                "userid='" + userid + '\'' +
                ", mSharedPrefUtil=" + mMyUserSPUtil +
                ", mContext=" + mContext +
                ", uuid='" + uuid + '\'' +
                ", delay=" + delay +
                ", selectServerID=" + selectServerID +
                ", gsm='" + gsm + '\'' +
                ", gsm_bak='" + gsm_bak + '\'' +
                ", gsm_port=" + gsm_port +
                ", vbufPermission='" + vbufPermission + '\'' +
                ", versionCode=" + versionCode +
                ", Token='" + Token + '\'' +
                ", device_id=" + device_id +
                ", res='" + res + '\'' +
                ", ns_id='" + ns_id + '\'' +
                ", binding_code=" + binding_code +
                ", games='" + games + '\'' +
                ", resgion='" + resgion + '\'' +
                ", saveNumNoUpload=" + saveNumNoUpload +
                ", refreshToken='" + refreshToken + '\'' +
                ", servierRegionId=" + servierRegionId +
                '}';
    }

    /**
     * Public, so callers can bypass getInstances and create extra instances. Those instances build
     * their helpers on the same file name but do not share in-memory fields.
     */
    public MyUser(Context context) {
        mContext = context;
    }

    /**
     * Volatile, so the double-checked locking in getInstances publishes a fully built instance to
     * other threads.
     */
    public static volatile MyUser instance = null;

    /**
     * Uses double-checked locking. The unsynchronized check skips the lock once the instance
     * exists, and the second check inside the lock stops two racing threads from both creating
     * one. Only the first caller's context is kept; later contexts are ignored.
     */
    public static MyUser getInstances(Context context) {
        if (null == instance) {
            synchronized (MyUser.class) {
                if (null == instance) {
                    instance = new MyUser(context);
                }
            }
        }

        return instance;
    }

    /**
     * Reads the host app's version code through WLStorageFactory, separately from the version_code
     * value kept in preferences.
     */
    private int getVersionCode(Context context) {
        return WLStorageFactory.getInstance().getStorageHostAppInfo(context).getVersionCode();
    }
}
