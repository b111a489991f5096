package com.netease.android.cloudgame.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.netease.android.cloudgame.mini.MiniQuickView

/**
 * First page of the home screen: the quick launcher view (login, then start the game), with the
 * lifecycle calls that its entry screen QuickActivity gives it.
 */
class HomeFragment : Fragment() {
    private var quickView: MiniQuickView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return MiniQuickView(requireActivity()).also { quickView = it }
    }

    override fun onResume() {
        super.onResume()
        quickView?.refreshState()
    }

    override fun onPause() {
        super.onPause()
        quickView?.setLoginEntryVisible(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        quickView = null
    }
}
