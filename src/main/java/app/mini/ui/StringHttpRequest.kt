/*
 * Declares a String request on the HTTP base class, passing tag.
 */
package app.mini.ui

import com.netease.android.cloudgame.network.SimpleHttp
import kotlin.jvm.internal.Ref

class StringHttpRequest(req: Ref.ObjectRef<String>, tag: String) : SimpleHttp.BaseRequest<String>(tag)
