package com.netease.android.cloudgame.gaming.view.menu

import com.netease.android.cloudgame.network.SimpleHttp

/**
 * 检查多盒信息请求
 */
internal class MultiBoxInfoRequest(url: String) : SimpleHttp.BaseRequest<String>(url)
