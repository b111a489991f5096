package core.kit.shared.app.widget

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import com.netease.android.cloudgame.mini.R

/**
 * A message dialog with up to two buttons. The positive button runs the listener, then closes
 * the dialog; the negative button only closes it. A button without text is hidden.
 */
class MPayDialogFragment : DialogFragment() {

    class DialogParams(
        val layoutRes: Int,
        val message: CharSequence,
        val negativeText: CharSequence? = null,
        val positiveText: CharSequence? = null,
    )

    private var params: DialogParams? = null
    private var positiveListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Params and listener live only in memory: a dialog restored without them closes.
        if (params == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val p = params ?: return null
        val root = inflater.inflate(p.layoutRes, container, false)
        root.findViewById<TextView>(R.id.mini_dialog_message)?.text = p.message
        root.findViewById<TextView>(R.id.mini_dialog_negative)?.let { button ->
            bindButton(button, p.negativeText, null)
        }
        root.findViewById<TextView>(R.id.mini_dialog_positive)?.let { button ->
            bindButton(button, p.positiveText, positiveListener)
        }
        return root
    }

    private fun bindButton(button: TextView, text: CharSequence?, listener: View.OnClickListener?) {
        if (text.isNullOrEmpty()) {
            button.visibility = View.GONE
            return
        }
        button.visibility = View.VISIBLE
        button.text = text
        button.setOnClickListener {
            listener?.onClick(it)
            dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "MPayDialogFragment"

        /** A transaction that first removes a dialog of this kind already shown, or null if the activity is going away. */
        @JvmStatic
        fun beginTransaction(activity: AppCompatActivity): FragmentTransaction? {
            if (activity.isFinishing || activity.isDestroyed) return null
            val manager = activity.supportFragmentManager
            if (manager.isStateSaved) return null
            val transaction = manager.beginTransaction()
            manager.findFragmentByTag(TAG)?.let { transaction.remove(it) }
            return transaction
        }

        @JvmStatic
        fun newInstance(params: DialogParams, positiveListener: View.OnClickListener?): MPayDialogFragment {
            val fragment = MPayDialogFragment()
            fragment.params = params
            fragment.positiveListener = positiveListener
            return fragment
        }
    }
}
