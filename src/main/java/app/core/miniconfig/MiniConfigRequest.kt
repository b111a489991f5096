package app.core.miniconfig

import com.netease.android.cloudgame.network.SimpleHttp

/** Asks the server for the values of customize-setting groups; params["groups"] names them. */
class MiniConfigRequest(url: String) : SimpleHttp.GroupRequest<String>(url)
