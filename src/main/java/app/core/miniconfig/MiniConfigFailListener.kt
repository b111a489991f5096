package app.core.miniconfig

import app.log.Logger
import com.netease.android.cloudgame.network.SimpleHttp

/** Logs a failed [MiniConfigRequest]; the stored values stay as they were. */
object MiniConfigFailListener : SimpleHttp.FailListener {
    override fun onFail(code: Int, msg: String?) {
        Logger.error("MiniConfig", "group settings failure, code $code, msg $msg")
    }
}
