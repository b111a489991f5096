@file:JvmName("ExtFunctionsKt")

package com.netease.android.cloudgame.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.Base64
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.netease.android.cloudgame.application.CGApp
import org.json.JSONObject
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/*
 * Small extension and top-level helpers shared by the whole app: views (visibility, clicks, touch
 * area, margins), resources (strings, colors, drawables, dp and sp), activities and fragments,
 * strings, numbers and JSON. Java sees them as static methods of ExtFunctionsKt. Several names are
 * the same helper under another name, kept because callers use each of them. Resources without a
 * context at hand come from the application context.
 */

private fun appContext(): Context = CGApp.getApplicationContext()

private val density: Float
    get() = Resources.getSystem().displayMetrics.density

// ---------------------------------------------------------------------------------------------
// dp and sp

fun dp(value: Int): Int = (value * density).roundToInt()

fun dp(value: Float): Int = (value * density).roundToInt()

@JvmName("intDp")
fun Int.dp(): Int = dp(this)

fun dpToPx(value: Int): Int = dp(value)

@JvmName("intDpToPx")
fun Int.dpToPx(): Int = dp(this)

fun dp2px(value: Int): Int = dp(value)

/** Short name kept for Java callers: dp to pixels. */
fun b(value: Int): Int = dp(value)

fun spToPx(value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, Resources.getSystem().displayMetrics)

// ---------------------------------------------------------------------------------------------
// resources

private fun string(id: Int, args: Array<out Any?>): String =
    if (args.isEmpty()) appContext().getString(id) else appContext().getString(id, *args)

private fun colorValue(id: Int): Int = ContextCompat.getColor(appContext(), id)

fun getString(id: Int, vararg args: Any?): String = string(id, args)

fun getStringRes(id: Int, vararg args: Any?): String = string(id, args)

fun getStringById(id: Int): String = string(id, emptyArray())

fun getResString(id: Int): String = string(id, emptyArray())

fun getResStringFormat(id: Int, vararg args: Any?): String = string(id, args)

fun getStr(id: Int, vararg args: Any?): String = string(id, args)

fun getText(id: Int, vararg args: Any?): String = string(id, args)

fun resString(id: Int): String = string(id, emptyArray())

fun stringOf(id: Int): String = string(id, emptyArray())

fun formatString(id: Int, vararg args: Any?): String = string(id, args)

fun formatStringRes(id: Int, vararg args: Any?): String = string(id, args)

fun formatStringById(id: Int, vararg args: Any?): String = string(id, args)

fun formatResString(id: Int, vararg args: Any?): String = string(id, args)

/** Short name kept for Java callers: a string resource. */
fun J(id: Int): String = string(id, emptyArray())

fun getColor(id: Int): Int = colorValue(id)

fun getColorRes(id: Int): Int = colorValue(id)

fun getColorValue(id: Int): Int = colorValue(id)

fun colorRes(id: Int): Int = colorValue(id)

fun colorOf(id: Int): Int = colorValue(id)

fun color(id: Int): Int = colorValue(id)

/** Short name kept for Java callers: a color resource. */
fun G(id: Int): Int = colorValue(id)

fun getDrawable(id: Int): Drawable? = ContextCompat.getDrawable(appContext(), id)

fun getDrawableById(id: Int): Drawable? = ContextCompat.getDrawable(appContext(), id)

fun drawableOf(id: Int): Drawable = ContextCompat.getDrawable(appContext(), id)!!

fun getDimensionPixelSize(id: Int): Int = appContext().resources.getDimensionPixelSize(id)

fun isPortrait(context: Context): Boolean =
    context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

fun isLandscape(context: Context): Boolean =
    context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

// ---------------------------------------------------------------------------------------------
// visibility

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

@JvmName("showOf")
fun show(view: View) = view.show()

@JvmName("hideOf")
fun hide(view: View) = view.hide()

fun showView(view: View) = view.show()

fun hideView(view: View) = view.hide()

fun invisible(view: View) {
    view.visibility = View.INVISIBLE
}

/** Short name kept for Java callers: makes the view visible. */
fun b0(view: View) = view.visible()

/** Short name kept for Java callers: hides the view (GONE). */
fun j(view: View) = view.gone()

/** VISIBLE when [visible], otherwise GONE. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.visibleIf(visible: Boolean) = setVisible(visible)

fun setViewVisible(view: View, visible: Boolean) = view.setVisible(visible)

fun setViewVisibility(view: View, visibility: Int) {
    view.visibility = visibility
}

/** Shows [child] and hides (GONE) every other child of this group. */
fun ViewGroup.showChild(child: View) {
    for (i in 0 until childCount) {
        val view = getChildAt(i)
        view.visibility = if (view === child) View.VISIBLE else View.GONE
    }
}

fun removeFromParent(view: View?) {
    (view?.parent as? ViewGroup)?.removeView(view)
}

// ---------------------------------------------------------------------------------------------
// clicks

/** Clicks closer together than this on the same view are dropped by the throttled helpers. */
private const val CLICK_INTERVAL_MS = 500L

private class ThrottledClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < CLICK_INTERVAL_MS) {
            return
        }
        lastClickTime = now
        action(v)
    }
}

fun View.onClick(listener: View.OnClickListener?) = setOnClickListener(listener)

fun View.setClickListener(listener: View.OnClickListener?) = setOnClickListener(listener)

@JvmName("setClickListenerOf")
fun setClickListener(view: View?, listener: View.OnClickListener?) {
    view?.setOnClickListener(listener)
}

fun View.setOnClick(listener: View.OnClickListener?) = setOnClickListener(listener)

fun View.setClickAction(action: (View) -> Unit) = setOnClickListener { action(it) }

fun View.setOnClickAction(action: (View) -> Unit) = setOnClickListener { action(it) }

/** Short name kept for Java callers: sets the click listener. */
fun P(view: View, listener: View.OnClickListener?) = view.setOnClickListener(listener)

/** Short name kept for Java callers: sets the click listener. */
fun Q(view: View, listener: View.OnClickListener?) = view.setOnClickListener(listener)

/** Like setOnClickListener, but a click within 500 ms of the last one is ignored. */
fun View.setOnSafeClickListener(listener: View.OnClickListener) =
    setOnClickListener(ThrottledClickListener { listener.onClick(it) })

fun View.prohibitRepeatedClick(listener: View.OnClickListener) = setOnSafeClickListener(listener)

fun View.setOnSafeClick(action: (View) -> Unit) = setOnClickListener(ThrottledClickListener(action))

fun View.setOnThrottleClickListener(action: (View) -> Unit) = setOnClickListener(ThrottledClickListener(action))

fun setSafeOnClickListener(view: View, action: (View) -> Unit) =
    view.setOnClickListener(ThrottledClickListener(action))

// ---------------------------------------------------------------------------------------------
// touch area, margins, padding, text style

/**
 * Grows the view's touch area by the given pixels on each side through a TouchDelegate on its
 * parent, once the parent is laid out. The parent holds one delegate, so this replaces any other.
 */
fun expandTouchArea(view: View, left: Int, top: Int, right: Int, bottom: Int) {
    val parent = view.parent as? View ?: return
    parent.post {
        val rect = Rect()
        view.getHitRect(rect)
        rect.left -= left
        rect.top -= top
        rect.right += right
        rect.bottom += bottom
        parent.touchDelegate = TouchDelegate(rect, view)
    }
}

fun View.extendClickArea(horizontal: Int, vertical: Int) =
    expandTouchArea(this, horizontal, vertical, horizontal, vertical)

fun setTouchPadding(view: View, padding: Int) = expandTouchArea(view, padding, padding, padding, padding)

/** Sets the same padding, in pixels, on all four sides. */
fun View.setPaddingDp(padding: Int) = setPadding(padding, padding, padding, padding)

fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left, top, right, bottom)
    layoutParams = params
}

/** Bold text while selected, normal otherwise. */
fun updateSelectedStyle(textView: TextView, selected: Boolean) {
    textView.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
}

// ---------------------------------------------------------------------------------------------
// activities

/** The Activity this context is or wraps, or null. */
private tailrec fun Context?.unwrapActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.unwrapActivity()
    else -> null
}

fun Context.getActivity(): Activity? = unwrapActivity()

fun View.getActivity(): Activity? = context.unwrapActivity()

@JvmName("getActivityOf")
fun getActivity(view: View?): Activity? = view?.context.unwrapActivity()

@JvmName("getActivityOfContext")
fun getActivity(context: Context?): Activity? = context.unwrapActivity()

fun getActivityOrNull(view: View?): Activity? = view?.context.unwrapActivity()

fun activityOf(view: View?): Activity? = view?.context.unwrapActivity()

fun View.findActivity(): Activity? = context.unwrapActivity()

fun View.hostActivity(): Activity? = context.unwrapActivity()

fun Context.activity(): Activity? = unwrapActivity()

fun Context?.asActivity(): Activity? = unwrapActivity()

fun toActivity(context: Context): Activity? = context.unwrapActivity()

/** Short name kept for Java callers: the Activity of a view. */
fun h(view: View): Activity? = view.context.unwrapActivity()

fun isActivityAlive(activity: Activity?): Boolean =
    activity != null && !activity.isFinishing && !activity.isDestroyed

/** Whether the activity window has the fullscreen flag. */
fun isFullScreen(activity: Activity?): Boolean {
    val window = activity?.window ?: return false
    return (window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
}

/** Short name kept for Java callers: same as isFullScreen. */
fun o(activity: Activity?): Boolean = isFullScreen(activity)

// ---------------------------------------------------------------------------------------------
// fragments

/** Shows the dialog, with a state-loss commit when the manager has already saved its state. */
fun showSafely(dialog: DialogFragment, manager: FragmentManager, tag: String?) {
    if (manager.isStateSaved) {
        manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss()
    } else {
        dialog.show(manager, tag)
    }
}

fun DialogFragment.showInManager(manager: FragmentManager, tag: String?) = show(manager, tag)

fun DialogFragment.showInTransaction(transaction: FragmentTransaction, tag: String?): Int = show(transaction, tag)

fun DialogFragment.showFragment(transaction: FragmentTransaction, tag: String?): Int = show(transaction, tag)

/** Pops back to the entry [name] (flags as in FragmentManager.popBackStack), unless state is saved. */
fun popBackStackTo(manager: FragmentManager, name: String?, flags: Int) {
    if (!manager.isStateSaved) {
        manager.popBackStack(name, flags)
    }
}

fun popBackStackSafe(manager: FragmentManager) {
    if (!manager.isStateSaved) {
        manager.popBackStack()
    }
}

// ---------------------------------------------------------------------------------------------
// strings

fun isEqual(a: String?, b: String?): Boolean = a == b

fun isSameText(a: String?, b: String?): Boolean = a == b

fun textEquals(a: String?, b: String?): Boolean = a == b

fun safeEquals(a: String?, b: String?): Boolean = a == b

fun isSameString(a: String?, b: String?): Boolean = a == b

fun isSamePath(a: String?, b: String?): Boolean = a != null && a == b

/** True only for the same non-empty uid. */
fun isSameUid(a: String?, b: String?): Boolean = !a.isNullOrEmpty() && a == b

fun nonNull(value: String?): String = value ?: ""

fun nullToEmpty(value: String?): String = value ?: ""

fun reportValue(value: String?): String = value ?: ""

fun String?.emptyIfNull(): String = this ?: ""

/** [value] unless it is null or empty, then [fallback]. */
fun orDefault(value: String?, fallback: String): String = if (value.isNullOrEmpty()) fallback else value

/** Short name kept for Java callers: same as orDefault. */
fun s(value: String?, fallback: String): String = orDefault(value, fallback)

fun nonBlankOr(value: String?, fallback: String): String = if (value.isNullOrBlank()) fallback else value

/** The first value that is not null or empty, or "". */
fun firstNotEmpty(vararg values: String?): String = values.firstOrNull { !it.isNullOrEmpty() } ?: ""

fun trimEnd(text: String, char: Char): String = text.trimEnd(char)

/** Left-pads with zeros so numeric ids of different lengths sort in number order. */
fun toSortKey(id: String?): String = (id ?: "").padStart(20, '0')

/** Adds a leading "#" (or replaces "0x") so Color.parseColor accepts the value. */
fun formatColor(color: String?): String {
    val value = color?.trim() ?: ""
    return when {
        value.startsWith("#") -> value
        value.startsWith("0x", ignoreCase = true) -> "#" + value.substring(2)
        else -> "#$value"
    }
}

fun formatDate(time: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

fun formatTime(time: Long, pattern: String): String = formatDate(time, pattern)

/** At most two decimals without trailing zeros: 6.0 gives "6", 6.50 gives "6.5". */
fun formatPrice(price: Double): String = DecimalFormat("0.##").format(price)

fun toBase64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

/** The UTF-8 bytes of [text], cut or zero-padded to [length]; empty for a null or empty text. */
fun toKeyBytes(text: String?, length: Int): ByteArray {
    if (text.isNullOrEmpty()) {
        return ByteArray(0)
    }
    return text.toByteArray(Charsets.UTF_8).copyOf(length)
}

// ---------------------------------------------------------------------------------------------
// numbers

fun toIntOrDefault(value: String?, default: Int): Int = value?.trim()?.toIntOrNull() ?: default

/** A number as Int, or a numeric string parsed; 0 for anything else. */
fun toIntSafely(value: Any?): Int = when (value) {
    is Number -> value.toInt()
    is String -> value.trim().toIntOrNull() ?: 0
    else -> 0
}

fun toLongOrZero(value: String?): Long = value?.trim()?.toLongOrNull() ?: 0L

fun toLongSafe(value: String?): Long = toLongOrZero(value)

fun parseLong(value: String?): Long = toLongOrZero(value)

fun Boolean?.orFalse(): Boolean = this ?: false

fun Int?.orZero(): Int = this ?: 0

// ---------------------------------------------------------------------------------------------
// JSON

/** The string at [key]; [default] when the key is missing or JSON null. */
fun JSONObject.optStringOrDefault(key: String, default: String? = null): String? =
    if (has(key) && !isNull(key)) optString(key) else default

fun JSONObject.optStringOrNull(key: String): String? = optStringOrDefault(key, null)

fun optStringValue(json: JSONObject, key: String, default: String?): String? = json.optStringOrDefault(key, default)

/*
 * Java forms of the default-argument call: mask is the call's default-argument mask, and the
 * omitted default is null, as is the value Java passes for it.
 */

fun optStringOrDefault(json: JSONObject, key: String, default: String?, mask: Int): String? =
    json.optStringOrDefault(key, default)

fun optString(json: JSONObject, key: String, default: String?, mask: Int): String? =
    json.optStringOrDefault(key, default)

// ---------------------------------------------------------------------------------------------
// threads

fun getAllThreads(): List<Thread> = Thread.getAllStackTraces().keys.toList()

/** The value as a JSON string (Gson). */
fun Any?.toJsonString(): String = com.google.gson.Gson().toJson(this)
