/*
 * A top-of-screen toast view that shows one message at a time and queues any that arrive while it
 * is visible. showToast either displays a config, queues it, or drops it. Timed dismissal posts
 * hideRunnable, which starts a one-second fade. The fade's end listener and hideToast both set the
 * view to GONE and pop the next queued config. While attached, the view listens to its own layout
 * changes and updates the notify layout's margins for portrait or landscape.
 */
package app.mini.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.animation.addListener
import app.log.Logger
import app.client.core.base.mini.databinding.MiniTopToastBinding
import ui.popup.config.PopupConfig
import app.mini.game.core.dialog.DialogInfo
import core.kit.shared.app.ui.ScreenUtils
import com.netease.android.cloud.push.data.ResponseMicroGuidedPayToast
import com.netease.android.cloudgame.mini.R
import com.netease.android.cloudgame.utils.getColorValue
import com.netease.android.cloudgame.utils.setViewVisible
import gaming.util.GamingUtil
import java.util.LinkedList

class MiniTopToast @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attr, defStyleAttr), View.OnLayoutChangeListener {
    private val binding = MiniTopToastBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Holds configs that arrive while a toast is visible. The end of each hide takes out one of
     * them, first in first out.
     */
    private val toastQueue = LinkedList<PopupConfig>()

    /**
     * Fades from opaque to transparent over 1000 ms. Animator.cancel() also delivers the end
     * callback, so cancelling mid-fade runs the same hide-and-advance listener.
     */
    private val animator: ObjectAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f).apply {
        duration = 1000

        addListener(onEnd = {
            visibility = View.GONE
            handler.removeCallbacks(hideRunnable)

            toastQueue.poll()?.let { showToast(it) }
        })
    }
    /**
     * showToast posts this after durationMillis, so a timed toast fades out instead of vanishing.
     */
    private val hideRunnable = Runnable { animator.start() }
    private val handler = Handler()
    /**
     * The last orientation whose margins were applied. It starts UNDEFINED so the first
     * updateMargins call always goes through.
     */
    private var orientation = Configuration.ORIENTATION_UNDEFINED

    /**
     * Does nothing when the orientation is unchanged. Portrait uses 8dp side margins, and the top
     * margin becomes status bar height plus 8dp only when usePadding is set. Otherwise the earlier
     * top margin is kept. Landscape uses 90dp sides and an 8dp top.
     */
    fun updateMargins(newOrientation: Int) {
        if (orientation == newOrientation) return
        orientation = newOrientation
        val topLayout = binding.gamingViewNotifyTopLayout
        val layoutParams = topLayout.layoutParams as ViewGroup.MarginLayoutParams
        if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.leftMargin = GamingUtil.dpToPxInt(8)
            layoutParams.rightMargin = GamingUtil.dpToPxInt(8)

            // Shift below the status bar when the visible frame reaches the screen edge
            var usePadding = false
            // display is null while the view is not attached to a window, and usePadding then
            // stays false.
            display?.run {
                val rotation = rotation
                val decorRect = Rect()
                getWindowVisibleDisplayFrame(decorRect)
                val decorSize = Point()
                getRealSize(decorSize)
                Logger.log("CutOutUtil", "rotation: $rotation, decor rect: $decorRect, decor size: $decorSize")
                // Each rotation checks the frame edge that faces the status bar. For example,
                // ROTATION_270 with a 2400px real width pads only when decorRect.right is 2400.
                usePadding = when (rotation) {
                    Surface.ROTATION_0 -> {
                        decorRect.top == 0
                    }
                    Surface.ROTATION_90 -> {
                        decorRect.left == 0
                    }
                    Surface.ROTATION_180 -> {
                        false
                    }
                    Surface.ROTATION_270 -> {
                        decorRect.right == decorSize.x
                    }
                    else -> {
                        false
                    }
                }
            }
            if (usePadding) {
                // If no activity is found, the top margin is left as it was.
                GamingUtil.getViewActivity(topLayout)?.let { activity ->
                    val statusBarHeightPx = ScreenUtils.getStatusBarHeight(activity)
                    layoutParams.topMargin = statusBarHeightPx + GamingUtil.dpToPxInt(8)
                }
            }
        } else {
            layoutParams.leftMargin = GamingUtil.dpToPxInt(90)
            layoutParams.rightMargin = GamingUtil.dpToPxInt(90)
            layoutParams.topMargin = GamingUtil.dpToPxInt(8)
        }
        // Assigning the params back makes the view request a layout so the new margins take
        // effect.
        binding.gamingViewNotifyTopLayout.layoutParams = layoutParams
    }

    fun showToast(config: PopupConfig) {
        // Configs that do not auto-dismiss hide this view and are dropped, not queued.
        if (!config.autoDismiss) {
            visibility = View.GONE
            return
        }

        val activity = GamingUtil.getViewActivity(binding.gamingViewNotifyTopLayout)
        // isInPictureInPictureMode exists only from API 26, so on older devices pipMode is always
        // false. In PiP the config is dropped.
        val pipMode = activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.isInPictureInPictureMode
        if (pipMode) {
            return
        }

        // if current is showing, delay show config
        if (visibility == View.VISIBLE) {
            toastQueue.offer(config)
            return
        }

        // Removes any pending hide left by the previous toast so it cannot cut this one short.
        handler.removeCallbacks(hideRunnable)
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
            // Resets alpha because a completed fade leaves it at 0.
            alpha = 1f
        }

        binding.miniTopToastText.gravity = if (orientation == Configuration.ORIENTATION_PORTRAIT && config.style != 2) {
            Gravity.START or Gravity.CENTER_VERTICAL
        } else {
            Gravity.CENTER
        }
        binding.miniTopToastText.setTextColor((if (config.style == 2) 0xFFFFFFFF else 0xFF42C1FC).toInt())
        binding.miniTopToastText.text = config.content
        binding.miniTopToastBtn.text = config.buttonText
        setViewVisible(binding.miniTopToastBtn, config.style != 2 && config.buttonText.isNotBlank())
        // The close button appears only for style 2 whose tag is a ResponseMicroGuidedPayToast
        // with guidedType 2. Any other tag counts as 0.
        setViewVisible(binding.miniTopToastClose, (config.style == 2 && ((config.tag as? ResponseMicroGuidedPayToast)?.guidedType ?: 0) == 2))

        if (config.style == 2) {
            // For style 2 the button text is made a clickable span inside the message, and the
            // separate button is hidden.
            DialogInfo.setClickableSpan(binding.miniTopToastText, config.buttonText, false, getColorValue(R.color.default_highlight_color), object : DialogInfo.ButtonClickListener {
                override fun onClick(view: View) {
                    config.behavior?.onClick(view)
                    // During a fade, cancel() lets the animator's end listener hide the toast and
                    // advance the queue. Otherwise hideToast does the same at once.
                    if (animator.isRunning) {
                        animator.cancel()
                    } else {
                        hideToast()
                    }
                }
            })
        }
        binding.miniTopToastBtn.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                if (animator.isRunning) {
                    animator.cancel()
                } else {
                    hideToast()
                }
                config.clickListener?.onClick(v)
            }
        })
        binding.miniTopToastClose.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                if (animator.isRunning) {
                    animator.cancel()
                } else {
                    hideToast()
                }
            }
        })
        // A duration of Integer.MAX_VALUE or more means no timed hide, so the toast stays until a
        // click dismisses it.
        if (config.durationMillis < Integer.MAX_VALUE) {
            handler.postDelayed(hideRunnable, config.durationMillis.toLong())
        }
    }

    /**
     * Hides at once without a fade, then shows the next queued config, if any.
     */
    private fun hideToast() {
        this.visibility = View.GONE
        handler.removeCallbacks(hideRunnable)
        toastQueue.poll()?.let {
            showToast(it)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Applies margins for the current configuration before any layout change has been seen.
        updateMargins(context.resources.configuration.orientation)
        addOnLayoutChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (animator.isRunning) {
            animator.cancel()
        }
        removeOnLayoutChangeListener(this)
        // Clears the pending fade start. Queued configs stay in toastQueue.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Orientation comes from this view's own size. At 1080x2200 the height is greater, so it
        // is portrait. A square size counts as landscape.
        val newOrientation = if ((bottom - top) > (right - left)) Configuration.ORIENTATION_PORTRAIT else Configuration.ORIENTATION_LANDSCAPE
        updateMargins(newOrientation)
    }
}
