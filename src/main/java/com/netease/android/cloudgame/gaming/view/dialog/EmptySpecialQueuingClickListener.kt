/*
 * Shared no-op click handler, set as the special-queue quit confirmation's cancel action.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.view.View

/**
 * 空的特殊取消排队按钮点击事件
 */
object EmptySpecialQueuingClickListener: View.OnClickListener {
    override fun onClick(v: View?) {}
}
