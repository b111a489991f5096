/*
 * Bridges a framed message channel to share, payment, upload-token and Uni features. Incoming
 * frames reach handleMessage through reportError. In each JSON frame, ncg_type picks the feature,
 * ncg_mid is echoed back as reply_mid, and the data field goes through HaiMaEncrypt.decode.
 * Replies are built by sendTextMessage and sendPayload and delivered only through the
 * ActionCallback stored by show, so nothing is sent before show or after dismiss. show also
 * registers a Uni sender whose messages go out as type 5 frames, and Alipay work runs in an
 * AliPayTask that dismiss cancels.
 */
package app.callback.login

import android.app.Activity
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.GamePayActivity
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.isActivityAlive
import com.netease.android.cloudgame.utils.optStringOrDefault
import com.netease.android.cloudgame.utils.optStringOrNull
import com.netease.haima.core.HaiMaEncrypt
import app.context.AppContextHolder
import app.log.Logger
import app.pay.api.CloudMPayHolder
import app.plugin.api.data.FileTokenRequest
import app.plugin.api.data.HttpResponse
import app.service.share.ShareLauncher
import common.pay.request.PayRequest
import app.util.AppInfo
import com.netease.android.cloudgame.utils.Callback2
import gaming.util.GamingUtil
import org.json.JSONObject
import uni.callback.MessageSender
import uni.callback.UniManager
import ui.contract.ActionCallback
import ui.contract.DialogController

class PriviLinHandleBusiness : DialogController {

    /**
     * Set by show and cleared by dismiss; every outgoing frame goes through its onMessage.
     */
    private var callback: ActionCallback? = null
    /**
     * At most one Alipay task is held; a new payAli request or dismiss cancels the previous one.
     */
    private var payTask: AliPayTask? = null
    private var activity: Activity? = null

    override fun dismiss() {
        callback = null
        activity = null
        payTask?.cancel(true)
        payTask = null
        UniManager.uniReceiver.sender = null
    }

    override fun show(activity: Activity?, callback: ActionCallback?) {
        this.callback = callback
        this.activity = activity
        UniManager.uniReceiver.sender = object : MessageSender {
            override fun sendMessage(data: String?) {
                if (data != null && data.isNotEmpty()) {
                    // These frames carry no reply_mid, because mid is passed as null.
                    sendTextMessage(5, data, null)
                }
            }
        }
    }

    override fun reportError(data: String) {
        try {
            // Malformed JSON or any failure inside a handler is logged instead of being thrown to
            // the caller.
            handleMessage(data)
        } catch (e: Exception) {
            Logger.error("PriviLinHandleBusiness", e)
        }
    }

    override fun reportInfo(data: String) {}

    override fun cancel() {}

    override fun showDialog(isError: Boolean, action: Runnable) {
        val wrappedAction = object : Runnable {
            override fun run() {
                action.run()
                // The wrapped action always runs; the activity is finished only when it is still
                // set and not already finishing.
                if (activity == null || activity!!.isFinishing) return
                activity?.let { GamingUtil.finishActivity(it) }
            }
        }
        // With no callback to route the result through, the action runs at once.
        if (callback != null) {
            callback!!.onResult(isError, wrappedAction)
        } else {
            wrappedAction.run()
        }
    }

    fun handleMessage(context: String) {
        val obj = JSONObject(context)
        // optInt yields 0 when ncg_type is missing or not numeric, and 0 matches no branch below,
        // so such a frame is decoded and logged but otherwise ignored; negative types return
        // before decoding.
        val type = obj.optInt("ncg_type")
        if (type < 0) return

        // A missing mid becomes an empty string, which sendPayload then leaves out of the reply.
        val mid = obj.optStringOrNull("ncg_mid") ?: ""
        val data = HaiMaEncrypt.decode(obj.optStringOrDefault("data", ""))
        Log.i("PriviLinHandleBusiness", "receive message, type:$type mid:$mid data:$data")

        when (type) {
            1 -> {
                // handleShareMessage
                val activity = this.activity
                // Without a shown activity the share request is dropped and no reply is sent.
                if (activity != null) {
                    ShareLauncher.INSTANCE.share(activity, data, ShareResultCallback(this, data, mid))
                }
            }
            2 -> {
                // handlePayMessage
                val activity = this.activity
                // Null or empty data or a dead activity drops the request with no reply frame.
                if (data != null && !data.isEmpty() && activity != null && isActivityAlive(activity)) {
                    val gameCode = GamingUtil.getRuntime(activity)?.request?.gameCode ?: ""
                    // Every pay outcome that is answered goes back as a type 2 frame tagged with
                    // the request's mid.
                    val callback = object : Callback2<String> {
                        override fun onResult(result: String) {
                            sendTextMessage(type, result, mid)
                        }
                    }
                    // A request whose JSON parses but fails isValid also becomes null, yet only a
                    // parse exception calls reportParseError.
                    val request = try {
                        val jobj = JSONObject(data)
                        PayRequest(
                            jobj.optString("m", ""),
                            jobj.optString("url", ""),
                            jobj.optString("order", ""),
                            jobj.optString("referrer", "")
                        ).takeIf { it.isValid }
                    } catch (e: Exception) {
                        CloudMPayHolder.reportParseError()
                        null
                    }

                    // Both cases reply with code -1 and empty data, i.e. {"code":-1,"data":""}.
                    if (request == null) {
                        val json = JSONObject()
                        try {
                            json.put("code", -1)
                            json.put("data", "")
                        } catch (e: Exception) {
                            Logger.logException(e)
                        }
                        callback.onResult(json.toString())
                        return
                    }

                    when (request.method) {
                        "payAli" -> {
                            Logger.debug("REQ_METHOD_PAY_ALI")
                            // A cancelled AsyncTask skips onPostExecute, so a superseded payment
                            // never sends a reply.
                            payTask?.cancel(true)
                            payTask = AliPayTask(gameCode, callback)
                            // PayTask and the order string become the two varargs that
                            // doInBackground checks by type.
                            payTask!!.execute(PayTask(activity), request.order)
                            return
                        }
                        "payH5" -> {
                            Logger.debug("REQ_METHOD_PAY_H5")
                            // Apart from the empty-url early return, both branches below end by
                            // also reporting wechatpay_native.
                            if (AppInfo.isWeixinInstalled()) {
                                var url: String? = request.url
                                var referrer = request.referrer
                                // A non-empty referrer is used together with url as received; only
                                // an empty referrer requires a non-empty url, otherwise the reply
                                // is code -1 and the raw data is reported.
                                if (TextUtils.isEmpty(request.referrer)) {
                                    if (TextUtils.isEmpty(request.url)) {
                                        val json = JSONObject()
                                        try {
                                            json.put("code", -1)
                                            json.put("data", "")
                                        } catch (e: Exception) {
                                            Logger.logException(e)
                                        }
                                        callback.onResult(json.toString())
                                        (AppContextHolder.reporter as ReporterImpl).report(
                                            "wechatwechatpay_done_native", "text", gameCode, "raw", data
                                        )
                                        Logger.debug("PriviLinHandleBusiness", "IllegalArgument", request.referrer, request.url)
                                        return
                                    }
                                    // TextUtils.isEmpty passes both null and empty, so referrer
                                    // becomes an empty string either way.
                                    url = request.url
                                    referrer = ""
                                }
                                // This branch sends no reply itself; the reply callback, game code
                                // and raw data go to WechatPayDoneCallback.
                                GamePayActivity.start(activity, referrer, url, WechatPayDoneCallback(callback, gameCode, data))
                            } else {
                                // Without WeChat the reply is code 11, the same code AliPayTask
                                // uses for unrecognised Alipay statuses.
                                GamingUtil.showToast(R.string.gaming_weixinpay_weixin_not_install)
                                val json = JSONObject()
                                try {
                                    json.put("code", 11)
                                    json.put("data", "")
                                } catch (e: Exception) {
                                    Logger.logException(e)
                                }
                                callback.onResult(json.toString())
                                (AppContextHolder.reporter as ReporterImpl).report(
                                    "wechatpay_uninstall", "text", gameCode, "raw", data
                                )
                            }
                            (AppContextHolder.reporter as ReporterImpl).report("wechatpay_native", "text", gameCode, "raw", data)
                            return
                        }
                    }
                    // Any other method only logs a warning; the caller gets no reply frame for its
                    // mid.
                    Logger.warn("not impl", data)
                }
            }
            3 -> {
                // The upload token goes back as type 3 under the mid; a failed request answers
                // type 3 with empty text.
                @Suppress("UNCHECKED_CAST")
                val success = FileTokenCallback<String>(this, mid) as SimpleHttp.SuccessListener<HttpResponse>
                SimpleHttp.request(FileTokenRequest(success, FileTokenErrorCallback(this, mid)))
            }
            4 -> {
                // Type 4 hands the decoded data to UniManager unless it is null or empty.
                if (data != null && data.isNotEmpty()) {
                    UniManager.INSTANCE.dispatchReceive(data)
                }
            }
        }
    }

    /**
     * Wraps text as {"text": text} before framing; e.g. sendTextMessage(2, result, "m1") sends
     * ncg_type 2, reply_mid m1 and the encoded wrapper as data.
     */
    fun sendTextMessage(type: Int, text: String?, mid: String?) {
        val textData = HashMap<String, String?>().apply {
            put("text", text)
        }
        sendPayload(type, JSONObject(textData).toString(), mid)
    }

    fun sendPayload(type: Int, payload: String?, mid: String?) {
        try {
            val obj = JSONObject().apply {
                put("ncg_type", type)
                // An empty mid or payload is left out, not sent as an empty field.
                if (!mid.isNullOrEmpty()) put("reply_mid", mid)
                if (!payload.isNullOrEmpty()) put("data", HaiMaEncrypt.encode(payload))
            }
            val json = obj.toString()
            Logger.verbose("PriviLinHandleBusiness", "message send data:$payload ,payload:$json")
            // With no callback set this does nothing; any failure while building the frame is
            // logged and nothing is sent.
            callback?.onMessage(json)
        } catch (e: Exception) {
            Logger.error("PriviLinHandleBusiness", e)
        }
    }

    companion object {
        
    }

    /**
     * Runs PayTask.payV2 off the main thread and turns its result map into a code/data reply;
     * lastUrl holds the game code and is used only as report text.
     */
    class AliPayTask(
        private val lastUrl: String,
        private val callback: Callback2<String>
    ) : AsyncTask<Any?, Void?, Any?>() {

        override fun doInBackground(vararg params: Any?): Any {
            return if (params.size >= 2 && params[0] is PayTask && params[1] is String) {
                (params[0] as PayTask).payV2(params[1] as String, true)
            } else {
                // Wrong arguments yield an empty map, which onPostExecute treats as a failed
                // payment with code 11.
                HashMap<String, String>()
            }
        }

        override fun onPostExecute(result: Any?) {
            val resultMap = result as Map<String, String>
            super.onPostExecute(resultMap)
            Logger.info("PriviLinHandleBusiness", "handlePayAliPay$resultMap")

            val dataStr = JSONObject(resultMap).toString()
            // resultStatus 9000 maps to 0, 8000 to 10, 6001 to 12, and anything else, including a
            // missing key, to 11; e.g. {resultStatus=6001} replies
            // {"code":12,"data":"{\"resultStatus\":\"6001\"}"}.
            val resultCode = when (resultMap["resultStatus"]) {
                "9000" -> 0 // Success
                "8000" -> 10
                "6001" -> 12
                else -> 11
            }

            val json = JSONObject()
            try {
                json.put("code", resultCode)
                // data holds the whole result map serialised as a JSON string, not as a nested
                // object.
                json.put("data", dataStr)
            } catch (e: Exception) {
                Logger.logException(e)
            }
            callback.onResult(json.toString())

            // Only 9000 is reported as success; 8000 replies with code 10 but is reported as a
            // failure.
            val event = if ("9000" == resultMap["resultStatus"]) "alipay_success_native" else "alipay_fail_native"
            (AppContextHolder.reporter as ReporterImpl).report(event, "text", lastUrl, "raw", dataStr)
        }
    }
}
