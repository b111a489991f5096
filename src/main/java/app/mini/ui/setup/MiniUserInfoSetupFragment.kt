/*
 * A full-screen fragment for the user info setup view. It inflates the binding and attaches a
 * one-shot global layout listener that sizes the title bar and paddings for the current
 * orientation. After creation it may set up a picture-in-picture view, depending on remote config
 * values and the device model. The top back button calls the owner-supplied onDoneClick.
 */
package app.mini.ui.setup

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.mibetix.MiniV1Config.INSTANCE as MiniV1Config
import d.a.a.a.a.pip.PipServiceImpl
import app.client.core.base.mini.databinding.MiniUserInfoSetupBinding
import core.kit.shared.app.ui.ScreenUtils
import gaming.util.GamingUtil

class MiniUserInfoSetupFragment : Fragment() {
    /**
     * Assigned in onCreateView and read later by SetupLayoutListener.
     */
    private lateinit var userinfoSetupBinding: MiniUserInfoSetupBinding
    /**
     * Starts UNDEFINED so the first layout pass always applies the paddings.
     */
    private var orientation: Int = Configuration.ORIENTATION_UNDEFINED
    var onDoneClick: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        userinfoSetupBinding = MiniUserInfoSetupBinding.inflate(inflater, container, false)
        val root = userinfoSetupBinding.root
        // Makes the root consume touches so they do not reach views underneath the fragment.
        root.isClickable = true
        val listener = SetupLayoutListener(root, this)
        root.viewTreeObserver.addOnGlobalLayoutListener(listener)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 是否存在画中画能力
        val hasPip = 1 == MiniV1Config.getInt("mini", "smallplay_switch_apk2", 0)
                && MiniV1Config.getString("mini", "smallplay_disable_model", "").let {
                    it.isEmpty() || !it.split(",").contains(Build.MODEL)
                }
        if (hasPip) {
            PipServiceImpl.setupPipView(view)
        }
        // The PiP layout is hidden whether or not setupPipView ran.
        userinfoSetupBinding.miniUserInfoSetupPipLayout.visibility = View.GONE
        userinfoSetupBinding.miniUserInfoSetupTopBack.setOnClickListener {
            onDoneClick?.invoke()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class SetupLayoutListener(private val layout: ConstraintLayout, private val fragment: MiniUserInfoSetupFragment) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Unregisters on the first callback, so the paddings are applied once per created
            // view. A later rotation does not re-run this unless the view is recreated.
            layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            fragment.run {
                val configuration = layout.context.resources.configuration
                if (orientation != configuration.orientation) {
                    orientation = configuration.orientation
                    val paddingPx = run {
                        // For example, landscape gives 57dp of padding on the back button start
                        // and on both content sides. Portrait gives 16dp.
                        val paddingDp = if (orientation == Configuration.ORIENTATION_PORTRAIT) 16 else 57
                        GamingUtil.dpToPxInt(paddingDp)
                    }
                    userinfoSetupBinding.miniUserInfoSetupTopTitle.run {
                        val statusHeight = ScreenUtils.getStatusBarHeight(requireActivity())
                        val layoutParams = this.layoutParams as ViewGroup.LayoutParams
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // A portrait immersive title pushes its content below the status bar.
                            // With a 24dp status bar, the height is 40dp plus 24dp and the top
                            // padding is 24dp.
                            if (ScreenUtils.isImmersive(requireActivity())) {
                                setPadding(0, statusHeight, paddingPx, 0)
                                layoutParams.height = GamingUtil.dpToPxInt(40) + statusHeight
                            } else {
                                setPadding(0, 0, paddingPx, 0)
                                layoutParams.height = GamingUtil.dpToPxInt(40)
                            }
                        } else {
                            layoutParams.height = GamingUtil.dpToPxInt(32)
                            setPadding(0, 0, paddingPx, 0)
                        }
                        setLayoutParams(layoutParams)
                    }
                    userinfoSetupBinding.miniUserInfoSetupTopBack.run {
                        // Only the start padding changes, and the back button's other paddings are
                        // kept.
                        setPadding(paddingPx, paddingTop, paddingEnd, paddingBottom)
                    }
                    userinfoSetupBinding.miniUserInfoSetupContentLayout.setPadding(paddingPx, 0, paddingPx, 0)
                }
            }
        }
    }
}
