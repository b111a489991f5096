/*
 * A vertical layout of an action key above an animated up arrow, kept centered above a
 * JoyPadWheelView. create builds the layout, shows actionKeyItem in a NormalKeyView whose own
 * touches are switched off, adds the layout to a FrameLayout and places it from the wheel's
 * margins. Edit, scale, selection and item updates are passed on to the wheel. setActive toggles a
 * locked state that restyles the key, makes the container clickable and sends press or release
 * through the dispatcher. The arrow animates only while the layout is visible, not locked and not
 * being dragged; in edit mode, touches go to a dragger that can move the wheel instead.
 */
package app.norsavio

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.netease.android.cloudgame.gaming.net.KeyMappingItem
import com.netease.android.cloudgame.pc.R
import com.netease.android.cloudgame.pc.virtualview.ActionKeyClickListener
import com.netease.android.cloudgame.utils.colorRes
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.orZero
import com.netease.android.cloudgame.utils.setOnClickAction
import gaming.mobile.util.DimensionUtils
import gaming.util.GamingUtil

@SuppressLint("ClickableViewAccessibility")
class KeyBallActionLayout
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): LinearLayout(context, null, defStyleAttr), KeyItemView, View.OnTouchListener {

    companion object {

        /**
         * The fields are set before updateLayoutPosition runs, because that method reads
         * keyBallView's layout params.
         */
        fun create(
            content: FrameLayout,
            keyBallView: JoyPadWheelView,
            item: KeyMappingItem,
            actionKeyItem: KeyMappingItem
        ): KeyBallActionLayout {
            val ctx = content.context

            val layout = KeyBallActionLayout(ctx)
            layout.keyBallView = keyBallView
            layout.item = item
            layout.actionKeyItem = actionKeyItem

            var insideView = NormalKeyView.createInLayout(layout.keyContainer, actionKeyItem)
            insideView.run {
                // The key view's margins are zeroed and its gravity is centered, so it sits in the
                // middle of the size×size key container.
                var lp = insideView.layoutParams as FrameLayout.LayoutParams
                lp.run {
                    topMargin = 0
                    leftMargin = 0
                    gravity = Gravity.CENTER
                }
                insideView.layoutParams = lp
                // disable click
                insideView.setOnTouchListener(null)
            }
            layout.actionKeyView = insideView

            content.addView(
                layout,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            // This must follow addView, because updateLayoutPosition casts this layout's params to
            // FrameLayout.LayoutParams.
            layout.updateLayoutPosition()
            return layout
        }
    }

    // These lateinit fields are assigned in create; bind2 and the forwarding methods throw if they
    // are read before that.
    lateinit var keyBallView: JoyPadWheelView
    lateinit var item: KeyMappingItem
    lateinit var actionKeyItem: KeyMappingItem
    lateinit var actionKeyView: NormalKeyView

    private val resourceManager = GamingUtil.getRuntime(context)

    private val smallMargin = dp(5)
    // 40dp
    private val size = DimensionUtils.dp(40)
    // Height of the arrow row, also added in getLayoutHeight and subtracted in
    // updateLayoutPosition.
    private val arrowSpace = dp(55)

    private val keyContainer = FrameLayout(context)

    // 当选中后隐藏动画
    private val arrowView: ImageView
    // This is null when the arrow drawable is not an AnimationDrawable; in that case
    // setArrowAnimStarted only records the flag.
    private var arrowAnimation: AnimationDrawable? = null
    private var arrowAnimStarted = false

    // Holds the state last passed to setActive.
    private var locked = false

    // True from an ACTION_DOWN made in edit mode until ACTION_UP or ACTION_CANCEL.
    private var dragging = false

    private val actionKeyClickListener = ActionKeyClickListener(this)

    private var dragger: NorsaVioDragger? = null

    init {
        gravity = Gravity.CENTER
        orientation = VERTICAL

        // The children stack vertically with the key container first and the arrow below it.
        val keyContainerLp = LayoutParams(size, size)
        addView(keyContainer, keyContainerLp)

        arrowView = ImageView(context).apply {
            setImageResource(R.drawable.gaming_anim_arrow_up)
            arrowAnimation = drawable as? AnimationDrawable
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            // Equal top and bottom padding inside the 55dp-tall slot leaves about 28.4dp for the
            // arrow image.
            val pVertical = dp(13.3f)
            setPadding(paddingLeft, pVertical, paddingRight, pVertical)
        }
        addView(arrowView, LayoutParams(dp(13.3f), arrowSpace))


        setOnTouchListener(this)
    }

    fun getLayoutHeight(): Int {
        // This is the key container's height (0 if its params are missing) plus arrowSpace; for
        // example, 40dp + 55dp = 95dp.
        return (keyContainer.layoutParams as? LayoutParams)?.height.orZero() + arrowSpace
    }

    override fun bind(item: KeyMappingItem, editMode: Boolean, halfScreenProvider: HalfScreenProvider): KeyItemView {
        bind2(item, editMode, halfScreenProvider)
        return this
    }

    // This needs actionKeyView from create. It replaces the dragger on each call and styles the
    // key from actionKeyItem, not from the passed item.
    fun bind2(item: KeyMappingItem, editMode: Boolean, halfScreenProvider: HalfScreenProvider): KeyBallActionLayout {
        this.item = item
        this.dragger = NorsaVioDragger(item, halfScreenProvider, object : NorsaVioDragger.MoveListener {
            override fun interceptMove(view: View, offsetX: Float, offsetY: Float): Boolean {
                // 编辑模式时，触球转发给外层
                if (keyBallView.isEdit) {
                    val delegate = keyBallView.dragger
                    if (delegate != null) {
                        delegate.moveView(keyBallView, offsetX, offsetY)
                        return true
                    }
                }
                return false
            }

            override fun onMoved(view: View?, offsetX: Float, offsetY: Float) {
            }
        })

        actionKeyView.setupKeyItem(actionKeyItem, editMode, halfScreenProvider)
        // disable click
        actionKeyView.setOnTouchListener(null)
        actionKeyView.isClickable = false
        return this
    }

    override fun setEdit(editMode: Boolean) {
        keyBallView.setEdit(editMode)
    }

    override fun setScale(scale: Int) {
        keyBallView.setScale(scale)
    }

    override fun setSelected(selected: Boolean) {
        keyBallView.setSelected(selected)
    }

    fun setSelectedDirect(selected: Boolean) {
        // This sets this view's own selected state through View, unlike setSelected, which is
        // passed on to the wheel.
        super.setSelected(selected)
    }

    override fun setVisibility(visibility: Int) {
        // The layout is repositioned only on a change to VISIBLE. The check runs before super,
        // while the getter still returns the old value.
        if (visibility == View.VISIBLE && this.visibility != visibility) {
            updateLayoutPosition()
        }
        super.setVisibility(visibility)
    }

    fun setVisible(isVisible: Boolean) {
        val v = if (isVisible) View.VISIBLE else View.GONE
        // This hides with GONE, so the layout takes no space. updateArrowAnim must run afterwards
        // because it reads the new visibility.
        setVisibility(v)
        // 需要重新计算是否需要设置播放标志
        updateArrowAnim()
    }

    override fun updateItem(item: KeyMappingItem): Boolean {
        keyBallView.updateItem(item)
        return true
    }

    fun setActive(active: Boolean) {
        // The early return means press and release are each dispatched once per change of state.
        if (locked == active) {
            return
        }
        locked = active

        updateArrowAnim()

        if (active) {
            actionKeyView.setBackgroundResource(R.drawable.gaming_icon_key_normalkey_selected_max)
            actionKeyView.valueText.setTextColor(colorRes(R.color.cloud_game_blue))
            actionKeyView.secondaryText.setTextColor(colorRes(R.color.cloud_game_percent_50_blue))

            // The container becomes clickable only while the key is active, and its clicks go to
            // actionKeyClickListener.
            keyContainer.setOnClickAction(actionKeyClickListener)

            DimensionUtils.dispatcher.press(actionKeyItem, resourceManager)

        } else {
            actionKeyView.setBackgroundResource(R.drawable.gaming_icon_normalkey_bg)
            actionKeyView.valueText.setTextColor(Color.WHITE)
            actionKeyView.secondaryText.setTextColor(0x80E7E7E7.toInt())

            keyContainer.setOnClickListener(null)
            keyContainer.isClickable = false

            DimensionUtils.dispatcher.release(actionKeyItem, resourceManager)
        }
    }

    fun updateArrowAnim() {
        // The animation runs only when all three hold: visible, not locked and not dragging.
        setArrowAnimStarted(visibility == View.VISIBLE && !locked && !dragging)
    }

    private fun setArrowAnimStarted(animStarted: Boolean) {
        // The flag is kept in step even if arrowAnimation is null. Stopping also shows frame 0, so
        // the arrow rests on its first frame.
        if (arrowAnimStarted == animStarted) {
            return
        }
        arrowAnimStarted = animStarted
        arrowAnimation ?: return
        if (animStarted) {
            arrowAnimation!!.start()
        } else {
            arrowAnimation!!.stop()
            arrowAnimation!!.selectDrawable(0)
        }
    }

    // 跟随按键位置
    fun updateLayoutPosition() {
        // This returns early if the wheel's params are not FrameLayout.LayoutParams or the key
        // container has no LinearLayout params.
        val params = keyBallView.layoutParams
        if (params !is FrameLayout.LayoutParams) {
            return
        }

        val containerLp = keyContainer.layoutParams as? LayoutParams ?: return
        val keySize = containerLp.width
        val lp = this.layoutParams as FrameLayout.LayoutParams
        // For example, with the wheel's topMargin 500, height 200 and scaleY 1.2, arrowSpace 110
        // and keySize 80: 500 − 110 − 80 − 0.2×200/2 = 290. The last term is the upward growth of
        // a view scaled about its center.
        lp.topMargin = ((params.topMargin - arrowSpace - keySize)
                - (keyBallView.scaleY - 1) * params.height / 2).toInt()
        // This centers the key horizontally over the wheel; for example, 300 + (200 − 80)/2 = 360.
        lp.leftMargin = params.leftMargin + (params.width - containerLp.width) / 2
        this.layoutParams = lp
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        var handled = false
        // Dragging can start only on a down event while the wheel is in edit mode; otherwise this
        // returns false and the event is not consumed.
        if (event.actionMasked == MotionEvent.ACTION_DOWN && keyBallView.isEdit) {
            dragging = true
            updateArrowAnim()
        }
        if (dragging) {
            if (dragger != null) {
                dragger!!.onTouch(v, event)
                handled = true
            }
            // The dragger receives the up or cancel event before dragging is cleared and the arrow
            // animation is re-evaluated.
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                dragging = false
                updateArrowAnim()
            }
        }
        return handled
    }

    // This returns the item set by create or by the latest bind2.
    override fun get(): KeyMappingItem = item
}
