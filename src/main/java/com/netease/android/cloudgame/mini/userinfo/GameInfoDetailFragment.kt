/*
 * Shows game details. It inflates a portrait or landscape layout, then sizes the title bar once
 * after the first layout pass. It fills the icon, name, version and title from the "mini" remote
 * config and wires the agreement, privacy and back buttons. The back button only calls backAction,
 * which the host supplies.
 */
package com.netease.android.cloudgame.mini.userinfo

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import core.kit.shared.app.image.GlideImageLoader
import core.kit.shared.app.image.ImageLoaderHolder
import core.kit.shared.app.image.ImageRequest
import core.kit.shared.app.ui.ScreenUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.MibeTix
import com.netease.android.cloudgame.mini.R
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.setSafeOnClickListener
import gaming.util.GamingUtil

class GameInfoDetailFragment: Fragment() {

    /**
     * These lateinit views are assigned in onCreateView and are also read later by the layout
     * listener and onViewCreated, so none may be read before onCreateView runs.
     */
    private lateinit var miniTitleLayout: View
    private lateinit var miniGameInfoIcon: ImageView
    private lateinit var miniGameInfoName: TextView
    private lateinit var miniGameInfoVersion: TextView
    private lateinit var miniGameInfoUserAgreement: View
    private lateinit var miniGameInfoPrivacyPolicy: View
    private lateinit var miniUserInfoTitle: TextView
    private lateinit var miniUserInfoBack: View
    private lateinit var agreementGroup: View

    /**
     * Set by the host to handle the back button; when it is null, tapping back does nothing.
     */
    var backAction: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Any orientation other than portrait, including an undefined one, selects the landscape
        // layout.
        val landscape = context?.resources?.configuration?.orientation != Configuration.ORIENTATION_PORTRAIT
        val view = inflater.inflate(if (landscape) R.layout.mini_game_info_detail else R.layout.mini_game_info_detail_port, container, false)
        // A clickable root consumes touches on empty areas, so they do not fall through to views
        // behind this fragment.
        view.isClickable = true
        miniTitleLayout = view.requireViewById(R.id.mini_user_title_layout)
        miniGameInfoIcon = view.requireViewById(R.id.mini_game_info_icon)
        miniGameInfoName = view.requireViewById(R.id.mini_game_info_name)
        miniGameInfoVersion = view.requireViewById(R.id.mini_game_info_version)
        miniGameInfoUserAgreement = view.requireViewById(R.id.mini_game_info_user_agreement)
        miniGameInfoPrivacyPolicy = view.requireViewById(R.id.mini_game_info_privacy_policy)
        miniUserInfoTitle = view.requireViewById(R.id.mini_user_info_title)
        miniUserInfoBack = view.requireViewById(R.id.mini_user_info_back)
        agreementGroup = view.requireViewById(R.id.agreementGroup)

        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first so the title bar is sized only once. Otherwise
                // the relayout caused by setting new layoutParams would run it again.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val layout = miniTitleLayout
                // The status bar height is read for both orientations but used only in the
                // immersive portrait branch.
                val statusBarHeight = ScreenUtils.getStatusBarHeight(requireActivity())
                val layoutParam = layout.layoutParams as ViewGroup.LayoutParams
                if (requireContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    val activity = requireActivity()
                    // When isImmersive is true, the bar is padded down by the status bar height
                    // and made that much taller. For example, 40dp plus a 24dp status bar gives a
                    // 64dp-equivalent pixel height.
                    val titleHeight = if (ScreenUtils.isImmersive(activity)) {
                        layout.setPadding(layout.paddingLeft, statusBarHeight, layout.paddingRight, layout.paddingBottom)
                        GamingUtil.dpToPxInt(40) + statusBarHeight
                    } else {
                        // Non-immersive portrait keeps the plain 40dp height with no top padding.
                        layout.setPadding(layout.paddingLeft, 0, layout.paddingRight, layout.paddingBottom)
                        GamingUtil.dpToPxInt(40)
                    }
                    layoutParam.height = titleHeight
                } else {
                    // Landscape uses a shorter 32dp bar and never adds status bar padding.
                    layoutParam.height = GamingUtil.dpToPxInt(32)
                    layout.setPadding(layout.paddingLeft, 0, layout.paddingRight, layout.paddingBottom)
                }
                // Reassigning layoutParams is what makes the view request a relayout with the new
                // height.
                layout.layoutParams = layoutParam
            }
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Icon loading is skipped when the config has no "game_icon" value. The user-center
        // drawable is shown as a placeholder while the image loads.
        val iconImgUrl = MibeTix.instance.getRawValue("mini", "game_icon")
        if (iconImgUrl != null) {
            (ImageLoaderHolder.loader as GlideImageLoader).loadImage(requireContext(), miniGameInfoIcon, ImageRequest(iconImgUrl).apply {
                placeholder = getDrawable(R.drawable.mini_icon_user_center)
            })
        }
        // A null config name leaves the name text empty.
        miniGameInfoName.text = MibeTix.instance.getRawValue("mini", "name")
        // The version is shown with a "v" prefix, so a version name of 1.2.0 displays as v1.2.0.
        miniGameInfoVersion.text = "v" + CGApp.appInfo().versionName

        // Both legal links open the same landscape web view route and differ only in the URL extra
        // passed to it.
        setSafeOnClickListener(miniGameInfoUserAgreement) {
            ARouter.getInstance()
                .build("/link/LandscapeWebViewActivity")
                .withString("URL", "https://webapp.example/license/user_agreement")
                .navigation(context)
        }

        setSafeOnClickListener(miniGameInfoPrivacyPolicy) {
            ARouter.getInstance()
                .build("/link/LandscapeWebViewActivity")
                .withString("URL", "http://reg.example/agreement_game.shtml")
                .navigation(context)
        }
        // The title is formatted with the game name only when one exists; otherwise the layout's
        // own title text stays.
        val gameName = MibeTix.instance.getRawValue("mini", "name")
        if (gameName != null) {
            miniUserInfoTitle.text = com.netease.android.cloudgame.utils.getString(R.string.mini_game_info_detail, gameName)
        }
        setSafeOnClickListener(miniUserInfoBack) {
            backAction?.invoke()
        }

        // agreement entries are always hidden
        agreementGroup.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
