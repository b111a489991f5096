/*
 * Maps each State to either a given view or a layout resource. A resource is inflated, added and
 * cached on the first showState for that state. showState makes the requested state's view visible
 * and hides every other known view.
 */
package com.netease.android.cloudgame.plugin.pay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.netease.android.cloudgame.plugin.pay.R

/** Shows one view per state; the views of the other states are hidden. */
class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    enum class State { CONTENT, LOADING }

    /**
     * Holds only views already shown or set. A view given through setStateView is recorded here
     * but not added to this layout.
     */
    private val stateViews = HashMap<State, View>()
    private val stateLayouts = HashMap<State, Int>()
    private var goneIfHide = true

    /** false hides views as INVISIBLE, so they keep their size. */
    fun setGoneIfHide(gone: Boolean) {
        goneIfHide = gone
    }

    fun setStateView(state: State, view: View) {
        // This view takes precedence over any layout set for the same state.
        stateViews[state] = view
    }

    fun setStateLayout(state: State, layoutRes: Int) {
        stateLayouts[state] = layoutRes
    }

    fun showState(state: State, text: String?) {
        // Once a state's layout is inflated and cached, a later setStateLayout for it has no
        // effect. With neither a view nor a layout, shown is null and every known view is hidden.
        val shown = stateViews[state] ?: stateLayouts[state]?.let { res ->
            LayoutInflater.from(context).inflate(res, this, false).also {
                addView(it)
                stateViews[state] = it
            }
        }
        for ((key, view) in stateViews) {
            view.visibility = when {
                key == state -> View.VISIBLE
                goneIfHide -> View.GONE
                else -> View.INVISIBLE
            }
        }
        if (text != null) {
            // Applied only when the shown view has a state_message TextView. Null text keeps the
            // previous message.
            shown?.findViewById<TextView>(R.id.state_message)?.text = text
        }
    }
}
