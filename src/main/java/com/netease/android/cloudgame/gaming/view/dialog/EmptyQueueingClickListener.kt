/*
 * Shared no-op click handler, set as the quit-queue confirmation's cancel action.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.view.View

/**
 * 排队中取消按钮的空点击监听
 */
object EmptyQueueingClickListener: View.OnClickListener {
    override fun onClick(v: View?) {}
}
