package com.netease.android.cloudgame.common.dialog

import android.app.Activity
import android.os.Bundle
import com.netease.android.cloudgame.commonui.dialog.BaseDialog

/**
 * A [BaseDialog] set up field by field before create()/show(): when no contentView is given, the
 * layout [layoutResId] is inflated as the content.
 */
open class BaseDialog2(activity: Activity, themeResId: Int) : BaseDialog(activity, themeResId) {
    /** Layout used as the content when contentView is null; 0 for none. */
    var layoutResId: Int = 0

    /** The activity the dialog was built for. */
    val activityContext: Activity
        get() = activity

    override fun onCreate(savedInstanceState: Bundle?) {
        if (contentView == null && layoutResId != 0) {
            contentView = layoutInflater.inflate(layoutResId, null)
        }
        super.onCreate(savedInstanceState)
    }
}
