/*
 * Turns a game-info HTTP response into optional features on the owning MobileFragment. If shaking
 * is enabled, it creates and starts a ShakeHandler. If clipboard use is enabled, it builds a
 * ClipboardListener, stores it on the fragment, registers it on both event buses and with the
 * system clipboard, then runs its check once. Errors are only logged, and each feature is skipped
 * while the fragment has no context.
 */
package gaming.mobile

import android.content.ClipboardManager
import android.content.Context
import app.event.EventBusHolder
import app.event.EventBusImpl
import app.log.Logger
import app.gaming.netstats.ClipboardListener
import app.lib.core.common.plugin.api.model.GameInfo
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.gaming.core.ShakeHandler
import com.netease.android.cloudgame.network.SimpleHttp

class GameInfoCallback(val fragment: MobileFragment, url: String) :
	SimpleHttp.BaseRequest<GameInfo>(url) {
	init {
		// The listeners are set in init so the request already has both callbacks when the
		// fragment enqueues it.
		successListener = SimpleHttp.SuccessListener { data: GameInfo ->
			this@GameInfoCallback.onGameInfoLoaded(data)
		}
		errorListener = SimpleHttp.ErrorListener { errorCode: Int, errorMsg: String ->
			Logger.logMessage("shake handler: get game info error, code = $errorCode, msg = $errorMsg")
		}
	}

	fun onGameInfoLoaded(gameInfo: GameInfo) {
		if (gameInfo.shakeEnabled && fragment.getContext() != null) {
			fragment.shakeHandler = ShakeHandler(fragment.getContext()!!)
			fragment.shakeHandler!!.startListening()
		}
		if (gameInfo.clipboardEnabled && fragment.getContext() != null) {
			val listener = ClipboardListener(fragment.getContext()!!)
			// Storing the listener on the fragment is what lets MobileFragment.onDestroyView undo
			// every registration made below.
			fragment.clipboardWatcher = listener
			(EventBusHolder.secondaryEventBus as EventBusImpl).register(listener)
			(EventBusHolder.eventBus as EventBusImpl).register(listener)
			val clipboard =
				(CGApp.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
			clipboard.addPrimaryClipChangedListener(listener.clipListener)
			// Runs the check immediately instead of waiting for the first clip-change callback.
			listener.checkRunnable.run()
		}
	}
}
