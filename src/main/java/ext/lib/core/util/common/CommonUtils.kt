package ext.lib.core.util.common

import android.app.Activity
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.Toast
import app.context.AppContextHolder
import app.event.EventBusHolder
import app.event.EventBusImpl
import com.netease.android.cloudgame.gaming.core.event.StartGameEvent

/** Screen starts, text highlighting and toasts used by the game launcher. */
object CommonUtils {
    private const val HIGHLIGHT_COLOR = 0xFF42C1FC.toInt()

    /** The extra under which a started screen gets the router path of the fragment it shows. */
    const val FRAGMENT_ROUTE = "fragment_route"

    /**
     * Offers intent to a host that shows game screens as fragments (tag: router path of the
     * fragment, or null to pick by the intent's component). True when a host took it; otherwise
     * the intent is started as an activity, with the path under [FRAGMENT_ROUTE], and false is
     * returned.
     */
    @JvmStatic
    fun startFragmentActivity(activity: Activity, intent: Intent, tag: String?): Boolean {
        val event = StartGameEvent(intent, tag)
        (EventBusHolder.bus as EventBusImpl).post(event)
        if (event.handled) {
            return true
        }
        if (tag != null) intent.putExtra(FRAGMENT_ROUTE, tag)
        activity.startActivity(intent)
        return false
    }

    /** Starts intent, through a fragment host when one takes it. */
    @JvmStatic
    fun startActivity(activity: Activity, intent: Intent) {
        startFragmentActivity(activity, intent, null)
    }

    /** text with every occurrence of each word coloured. */
    @JvmStatic
    fun highlight(text: String, words: Array<String>): CharSequence {
        val builder = SpannableStringBuilder(text)
        for (word in words) {
            if (word.isEmpty()) continue
            var index = text.indexOf(word)
            while (index >= 0) {
                builder.setSpan(ForegroundColorSpan(HIGHLIGHT_COLOR), index, index + word.length, 17)
                index = text.indexOf(word, index + word.length)
            }
        }
        return builder
    }

    @JvmStatic
    fun showToast(resId: Int) {
        val context = AppContextHolder.getContext() ?: return
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }
}
