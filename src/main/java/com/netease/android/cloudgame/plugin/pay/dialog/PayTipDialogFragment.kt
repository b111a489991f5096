/*
 * Inflates the layout named in args and fills in the title, content and OK button if those views
 * exist. args is a plain field that is not saved in the fragment's arguments, so a recreated
 * fragment finds it null and dismisses itself.
 */
package com.netease.android.cloudgame.plugin.pay.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.netease.android.cloudgame.plugin.pay.R

/** A help tip: title, content and an "I know" button that closes it. */
class PayTipDialogFragment : DialogFragment() {

    class Args(val layoutRes: Int, val title: CharSequence, val content: CharSequence)

    /**
     * Must be set before the dialog is shown, or onCreateView dismisses it at once.
     */
    var args: Args? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val args = this.args ?: run {
            // The state-loss variant still works when saved state has already been written.
            dismissAllowingStateLoss()
            return null
        }
        return inflater.inflate(args.layoutRes, container, false).apply {
            // Each lookup uses ?., so a layout lacking any of these ids simply skips that part.
            findViewById<TextView>(R.id.launchpay_tip_title)?.text = args.title
            findViewById<TextView>(R.id.launchpay_tip_content)?.text = args.content
            findViewById<View>(R.id.launchpay_tip_ok)?.setOnClickListener { dismissAllowingStateLoss() }
        }
    }
}
