/*
 * Builds the list in onCreateDialog as a vertical LinearLayout inside a ScrollView and keeps it in
 * list, then load asks for page 0 of up to 20 announcements; show fills list whether the request
 * succeeds or fails. onDestroyView clears list, so a reply arriving after the view is gone does
 * nothing.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.log.Logger
import app.mibetix.UserCenterViewStore
import app.network.ApiPaths
import app.plugin.ServiceLocator
import app.plugin.account.AccountPref
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.MicroAnnouncements
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import ui.contract.PlatformContract
import java.net.URLEncoder

/**
 * Lists the announcements of the game. With the SHOW_POPUP argument only the unread ones that ask
 * to pop up are shown. Shown announcements are stored as read for the current user.
 */
class AnnouncementDialog : DialogFragment() {

    fun interface ReadStateListener {
        fun onReadState(haveRead: Boolean)
    }

    @JvmField
    var dismissCallback: (() -> Unit)? = null

    @JvmField
    var readStateListener: ReadStateListener? = null

    private var list: LinearLayout? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        // 16 dp in pixels, e.g. density 3.0 gives 48 px.
        val pad = (16 * ctx.resources.displayMetrics.density).toInt()
        val content = LinearLayout(ctx)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(pad, pad, pad, pad)
        list = content
        val scroll = ScrollView(ctx)
        scroll.addView(content)
        // The request starts before the AlertDialog exists; the reply fills the already stored
        // list whenever it arrives.
        load(arguments?.getBoolean("SHOW_POPUP", false) ?: false)
        return AlertDialog.Builder(ctx)
            .setTitle(R.string.mini_announcement)
            .setView(scroll)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    private fun load(popupOnly: Boolean) {
        var gameId = ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID)
        try {
            // If encoding throws, the raw game id is used and the error is only logged.
            gameId = URLEncoder.encode(gameId, "UTF-8")
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }
        SimpleHttp.instance.get(
            ApiPaths.build("/api/v2/micro_announcements?game_id=%s&page=%d&per_page=%d", gameId, 0, 20),
            MicroAnnouncements::class.java,
            SimpleHttp.SuccessListener<MicroAnnouncements> { show(it, popupOnly) },
            SimpleHttp.FailListener { code, msg ->
                Logger.w(TAG, "announcements failed $code $msg")
                // A failed request still runs show with null, so the empty text appears and the
                // read state is still reported.
                show(null, popupOnly)
            })
    }

    private fun readKey(item: MicroAnnouncements.Announcement): String? {
        val id = item.announcementId ?: return null
        // The key holds both the user id and the announcement id, so reading marks only this user;
        // an item without an id gets no key and never counts as read.
        return "KEY_MINI_ANNO_HAS_READ_" + AccountPref.getInstance().getUserId() + "_" + id
    }

    private fun isRead(item: MicroAnnouncements.Announcement): Boolean =
        readKey(item)?.let { UserCenterViewStore.getBoolean(it, false) } ?: false

    private fun show(response: MicroAnnouncements?, popupOnly: Boolean) {
        val container = list ?: return
        // Guards a late reply: list is null after onDestroyView, and isAdded is false once the
        // fragment is detached.
        if (!isAdded) return
        val all = response?.items.orEmpty().filterNotNull()
        val shown = if (popupOnly) all.filter { it.autoPopupSwitch && !isRead(it) } else all
        container.removeAllViews()
        val ctx = container.context
        if (shown.isEmpty()) {
            container.addView(TextView(ctx).apply { setText(R.string.mini_announcement_empty) })
        }
        for (item in shown) {
            container.addView(TextView(ctx).apply {
                text = item.title ?: item.shortTitle
                setTypeface(typeface, Typeface.BOLD)
                // Hides the title row when both title and shortTitle are null or empty.
                visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            })
            container.addView(TextView(ctx).apply {
                text = Html.fromHtml((item.content ?: "").replace("\n", "<br/>"))
                // Bottom padding is the top padding plus 12 dp, spacing one announcement from the
                // next.
                setPadding(0, 0, 0, paddingTop + (12 * resources.displayMetrics.density).toInt())
            })
            // Marking happens before the report below, so every shown item with an id already
            // counts as read there.
            readKey(item)?.let { UserCenterViewStore.putBoolean(it, true) }
        }
        // all() is true for an empty list, so no announcements or a failed request reports read;
        // in popup mode, unread items not picked for popup keep this false.
        readStateListener?.onReadState(all.all { isRead(it) })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    override fun onDestroyView() {
        list = null
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "AnnouncementDialog"
    }
}
