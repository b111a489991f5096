/*
 * Handles a tap on the menu's multi-box add entry. It reports a show event, fetches multi-box
 * eligibility from the server and reacts on the UI thread. The response yields a condition code
 * and a remaining duration. Codes 1 and 2 end in a toast, and code 3 opens a pay prompt. Codes 4
 * and 5 open either a count-limit notice or a change-account dialog whose confirm runs
 * ChangeAccountClickListener. Request failures are handed to ToastErrorListener.
 */
package com.netease.android.cloudgame.gaming.view.menu

import android.content.Context
import android.view.View
import app.context.AppContextHolder
import app.mibetix.MiniV1Config
import app.gaming.menu.MultiBoxMenuView as MobileMenuMultiBoxView
import app.gaming.menu.ToastErrorListener
import app.log.Logger
import app.network.ApiPaths
import app.plugin.ServiceLocator
import ui.contract.PlatformContract
import app.ui.dialog.DialogBuilder
import core.kit.shared.app.util.ReleaseUtil
import app.util.StringUtils2
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.utils.activityOf
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.formatString
import com.netease.android.cloudgame.utils.stringOf
import org.json.JSONObject
import gaming.util.GamingUtil

/**
 * 拉取多盒信息动作
 */
internal class MultiBoxInfoAction(private val menu: MobileMenuMultiBoxView, private val context: Context) : (View) -> Unit {
    override fun invoke(view: View) {
        val reporter = AppContextHolder.getReporter()
        val gameId = ServiceLocator.getService(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID)
        (reporter as ReporterImpl).report("multiboxing_add_id_show", StringUtils2.mapOf("game_id" to gameId))
        // Targets the multi-boxing endpoint; the String response body arrives in onResponse below.
        val request = MultiBoxInfoRequest(ApiPaths.buildUrl("/api/v2/game-multiboxing"))
        request.responseHandler = object : SimpleHttp.ResponseHandler {
            override fun onResponse(s: String?) {
                // These defaults matter: condition 0 falls into the else branch, so a missing or
                // unparseable body shows nothing at all.
                var condition = 0
                var duration = 0L
                // Any parse failure, including a body that is not a JSON object, is swallowed,
                // leaving the defaults above.
                try {
                    JSONObject(s).apply {
                        condition = optInt("condition", 0)
                        duration = optLong("duration", 0)
                        Logger.info("MobileMenuMultiBoxView", "condition is $condition, duration is $duration")
                    }
                } catch (e: Exception) {
                }
                // Parsing runs wherever the callback is delivered; dialogs and toasts are built on
                // the UI thread.
                CGApp.runOnUiThread {
                    // The when is used as an expression. Branches 1 and 2 yield a string resource
                    // id that the trailing apply toasts. Every other branch returns from the
                    // lambda first, so it never reaches the toast.
                    when (condition) {
                        1 -> {
                            R.string.general_view_menu_multi_box_game_not_support
                        }
                        2 -> {
                            R.string.general_view_menu_multi_box_user_not_support
                        }
                        3 -> {
                            // The pay prompt appears only if the menu resolves to an activity;
                            // otherwise nothing is shown.
                            activityOf(menu)?.let { ac ->
                                val payDialog = DialogBuilder(ac)
                                // The text comes from the mini config entry, with the local
                                // free-account string passed as the fallback.
                                payDialog.text = MiniV1Config.INSTANCE.getString(
                                    "mini",
                                    "cant_use_multiboxing_tips",
                                    stringOf(
                                        com.netease.android.cloudgame.plugin.R.string.general_view_menu_multi_box_free_account_info)
                                )
                                payDialog.setConfirm(R.string.general_go_pay, GoPayClickListener(ac))
                                payDialog.cancelTxt = payDialog.context.getString(R.string.common_i_know)
                                payDialog.cancelListener = null
                                // There is no cancel handler and the dialog is not cancelable, so
                                // it closes only through its two buttons.
                                payDialog.cancelable = false
                                payDialog.setCanceledOnTouchOutside(false)
                                payDialog.show()
                            }
                            return@runOnUiThread
                        }
                        4, 5 -> {
                            // The limit comes from config, defaulting to 5. For example, with 5
                            // boxes open and a limit of 5, the limit notice shows and the
                            // change-account dialog is skipped.
                            if (menu.presenter.multiBoxCount >= MiniV1Config.INSTANCE.getInt(
                                    "mini",
                                    "multiboxing_upper_limit",
                                    5
                                )
                            ) {
                                activityOf(menu)?.let {
                                    val limitDialog = DialogBuilder(it)
                                    limitDialog.text = formatString(R.string.general_multi_box_max_count_info,
                                        MiniV1Config.INSTANCE.getInt(
                                            "mini",
                                            "multiboxing_upper_limit",
                                            5))
                                    // There is a single acknowledge button with no listener.
                                    limitDialog.setConfirm(R.string.common_i_know, null)
                                    limitDialog.cancelable = false
                                    limitDialog.setCanceledOnTouchOutside(false)
                                    limitDialog.show()
                                }
                                return@runOnUiThread
                            }
                            // A zero or negative duration, including the parse default, shows
                            // nothing for codes 4 and 5.
                            if (duration > 0) {
                                val multiBoxStringBuilder = StringBuilder(MiniV1Config.INSTANCE.getString(
                                    "mini",
                                    "use_multiboxing_tips",
                                    stringOf(
                                        com.netease.android.cloudgame.plugin.R.string.general_view_menu_start_multi_box_info)))
                                    .append("\n")
                                // The remaining time is formatted once and reused twice: inside
                                // the tips text and as the highlighted span.
                                val remainTime = ReleaseUtil.timeFormatter.formatTime(duration, R.array.time_count_format_array)
                                val multiBoxTips = multiBoxStringBuilder
                                    .append(formatString(R.string.general_view_menu_multi_box_remain_time_info, remainTime))
                                    .toString()
                                activityOf(menu)?.let {
                                    val changeDialog = DialogBuilder(it)
                                    // Highlights the remainTime substring within the full tips
                                    // text.
                                    changeDialog.text = GamingUtil.highlightText(multiBoxTips, remainTime)
                                    changeDialog.confirmTxt = stringOf(R.string.general_view_menu_multi_box_change_account)
                                    // Confirming reports the add event and asks the menu to start
                                    // another box.
                                    changeDialog.confirmListener = ChangeAccountClickListener(menu, multiBoxTips, remainTime)
                                    changeDialog.confirmWidth = dpToPx(110)
                                    changeDialog.cancelTxt = changeDialog.context.getString(R.string.common_cancel)
                                    changeDialog.cancelListener = null
                                    changeDialog.cancelable = false
                                    changeDialog.setCanceledOnTouchOutside(false)
                                    // The dialog is stored on the menu before it is shown, so the
                                    // menu keeps a reference to the open dialog.
                                    menu.dialog = changeDialog
                                    menu.dialog?.show()
                                }
                                return@runOnUiThread
                            } else return@runOnUiThread
                        }
                        else -> return@runOnUiThread
                    }.apply {
                        // Reached only for conditions 1 and 2, where this is the resource id
                        // chosen above.
                        GamingUtil.showToast(this)
                    }
                }
            }
        }
        // Failed requests are toasted by the shared error listener and never reach onResponse.
        request.failListener = ToastErrorListener.INSTANCE
        // The request is enqueued, so invoke returns before any dialog or toast appears.
        SimpleHttp.GroupRequest.enqueue(request)
    }
}
