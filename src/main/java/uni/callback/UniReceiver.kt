/*
 * Connects the UniSDK cloud client to the app. It adds flags to the props of the cloudInit call,
 * reacts to incoming cloud events and passes outgoing messages to the configured senders. User
 * info uploaded through an event is stored in the cg_uni_user_info preferences. restoreUid later
 * copies the stored uid back into the SDK when the current account matches the cached one.
 */
package uni.callback

import android.content.Context
import app.log.Logger
import app.plugin.account.AccountPref
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.plugin.login.uni.SaveUniUserInfo1
import com.netease.android.cloudgame.utils.isSameUid
import com.netease.ntunisdk.base.SdkMgr
import com.netease.ntunisdk.cloudgame_client.ClientHandler
import com.netease.ntunisdk.cloudgame_client.CloudReq
import com.netease.ntunisdk.cloudgame_client.CustomEventCallback
import com.netease.ntunisdk.cloudgame_client.ReceiveCallback
import org.json.JSONObject

/**
 * Handles UniSDK cloud events and forwards outgoing messages to both sender and every entry of
 * senders, so a sender present in both receives each message twice.
 */
class UniReceiver : ClientHandler, CustomEventCallback {

    @JvmField val tag = "Uni-HandleUni"

    @JvmField var sender: MessageSender? = null
    @JvmField var receiveCallback: ReceiveCallback? = null
    @JvmField var senders: MutableList<MessageSender>? = null

    /** 若 UniSDK 尚无 uid，且缓存的账号与当前账号一致，则从本地缓存恢复 uid */
    fun restoreUid() {
        // Nothing is restored while the SDK already holds a uid, so a cached value never overrides
        // a live one.
        if (SdkMgr.getInst().getPropStr("USERINFO_UID").isNullOrEmpty()) {
            val cgUid = AccountPref.getInstance().getUid()
            val uniEntity = CGApp.getContext().getSharedPreferences("cg_uni_user_info", Context.MODE_PRIVATE)
            val lastUid = uniEntity.getString("CG_UID", null)
            // Keeps one account's uid from being loaded after the app account has changed since
            // the cache was written.
            if (isSameUid(cgUid, lastUid)) {
                val lastUniUid = uniEntity.getString("USERINFO_UID", null)
                if (!lastUniUid.isNullOrEmpty()) {
                    SdkMgr.getInst().setPropStr("USERINFO_UID", lastUniUid)
                    Logger.i(tag, "set USERINFO_UID=$lastUniUid from cache")
                }
            }
        }
    }

    override fun onCustomizeProps(methodId: String, props: MutableMap<String, String>) {
        if ("cloudInit" == methodId) {
            Logger.i(tag, "customize prop: $props")
            // Other methods keep their props unchanged; these values are written into the caller's
            // map in place.
            props["CLOUD_GAME_IS_NCGGAME"] = "1"
            props["UNI_SAUTH_FALLBACK"] = "1"
        }
    }

    override fun onEvent(req: CloudReq): Boolean {
        Logger.d(tag, "onEvent：", req.toString())
        // Only a login-success event is reported as handled; every other event returns false,
        // including those acted on below.
        if ("cloudGameLoginSuccess" == req.methodId) {
            SdkMgr.getInst().ntGameLoginSuccess()
            return true
        }
        if ("cloudUpLoadUserInfo" == req.methodId) {
            // 保存 Uni 用户信息，供 restoreUid 使用
            val saveUniUserInfo = SaveUniUserInfo1(req)
            val editor = CGApp.getContext().getSharedPreferences("cg_uni_user_info", Context.MODE_PRIVATE).edit()
            saveUniUserInfo(editor)
            editor.apply()
        }
        if ("cloudCommonExtendFunc" == req.methodId) {
            val jsonStr = req.paramsJson?.optString("jsonStr")
            if (!jsonStr.isNullOrEmpty()) {
                try {
                    val extendJson = JSONObject(jsonStr)
                    // A getNearby call through the extend function triggers restoreUid; a
                    // malformed jsonStr is logged and ignored.
                    if ("getNearby" == extendJson.optString("methodId")) {
                        restoreUid()
                    }
                } catch (e: Exception) {
                    Logger.e(tag, e)
                }
            }
        }
        // Comes after the save above, so apply has already been called before the uid is posted to
        // the main thread; an upload without a uid skips this step.
        if ("cloudUpLoadUserInfo" == req.methodId) {
            val uid = req.paramsJson?.optString("USERINFO_UID")
            if (!uid.isNullOrEmpty()) {
                Logger.d(tag, "uid：", uid)
                CGApp.getMainHandler().post(MessageRunnable(uid))
            }
        }
        return false
    }

    override fun registerReceiveCallback(callback: ReceiveCallback) {
        this.receiveCallback = callback
    }

    override fun sendMessage(msg: String?) {
        Logger.d(tag, "sendMessage", msg)
        sender?.sendMessage(msg)
        // The list is copied to an array first, so changes to senders made during a send do not
        // affect this pass.
        senders?.takeIf { it.isNotEmpty() }?.toTypedArray()?.forEach {
            it.sendMessage(msg)
        }
    }
}
