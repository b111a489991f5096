/*
 * A vertical LinearLayout with a TabLayout above a FrameLayout holding one page per tab. pages[i]
 * belongs to tab i, and addTab is the only place both are appended. Selecting a tab makes its page
 * the only visible one and then forwards the event to the listener.
 */
package com.netease.android.cloudgame.plugin.pay.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout

/** A tab header over a page area; selecting a tab shows its page. */
class MultiTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnTabChangeListener {
        /**
         * This class always passes true for fromTabTitleClick.
         */
        fun onTabSelected(index: Int, fromTabTitleClick: Boolean)
        fun onTabUnselected(index: Int)
        fun onTabReselected(index: Int)
    }

    val tabLayout = TabLayout(context)
    val tabHeader: TabLayout get() = tabLayout
    private val pageContainer = FrameLayout(context)
    private val pages = ArrayList<View>()
    /**
     * May be null; events that arrive before it is set are not forwarded.
     */
    private var listener: OnTabChangeListener? = null

    val tabCount: Int get() = tabLayout.tabCount

    init {
        orientation = VERTICAL
        addView(tabLayout, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(pageContainer, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The page is switched before the listener is told.
                showPage(tab.position)
                listener?.onTabSelected(tab.position, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                listener?.onTabUnselected(tab.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                listener?.onTabReselected(tab.position)
            }
        })
    }

    fun setOnTabChangeListener(listener: OnTabChangeListener?) {
        this.listener = listener
    }

    fun addTab(title: CharSequence?, page: View) {
        // The page is added to pages before the tab, because adding the first tab selects it and
        // fires showPage, which needs the page in the list.
        pages.add(page)
        pageContainer.addView(page, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Only the first tab added is selected on add. Later tabs leave the selection alone.
        tabLayout.addTab(tabLayout.newTab().setText(title), pages.size == 1)
        // Hides a newly added page unless its tab is selected. For example, adding tab 2 while tab
        // 0 is selected leaves page 2 GONE. coerceAtLeast(0) turns a -1 "no selection" into 0.
        showPage(tabLayout.selectedTabPosition.coerceAtLeast(0))
    }

    private fun showPage(index: Int) {
        // GONE rather than INVISIBLE, so hidden pages take no height in the wrap-content
        // container.
        pages.forEachIndexed { i, page -> page.visibility = if (i == index) View.VISIBLE else View.GONE }
    }
}
