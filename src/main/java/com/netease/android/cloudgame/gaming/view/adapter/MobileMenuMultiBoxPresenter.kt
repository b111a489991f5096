/*
 * Loads the other accounts signed in for multi-boxing and shows them in a recycler list, with
 * optional section titles. refresh() turns the locally stored users into a userId-to-key map and
 * posts it in one HTTP request. The response handler parses the returned accounts and drops the
 * current user. Results are applied on the main thread, where a report event is sent, the list is
 * built and the loader and empty views are switched. A refreshing flag shared by these steps keeps
 * a second request from starting until the first one succeeds or fails.
 */
package com.netease.android.cloudgame.gaming.view.adapter

import android.view.View
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.data.MultiBoxUserInfo
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.hide
import com.netease.android.cloudgame.utils.show
import app.context.AppContextHolder
import core.app.common.lib.gaming.adapter.list.RecyclerListAdapter
import gaming.model.MultiBoxStore
import app.log.Logger
import app.network.ApiPaths
import app.plugin.ServiceLocator
import ui.contract.AccountContract
import ui.contract.PlatformContract
import core.app.common.lib.ui.list.ListItem
import org.json.JSONObject
import gaming.util.GamingUtil

private const val TAG = "MobileMenuMultiBox"

// List item types: a user entry or a section title
private const val CONTENT = 1
private const val DIVIDER = 2

class MobileMenuMultiBoxPresenter(
    source: RecyclerListAdapter<*>,
    val loaderLayout: LoaderLayout,
    val emptyView: View?,
    val fromMine: Boolean
) : RefreshLoadListDataPresenter(source) {

    /**
     * Read once when the presenter is built; it supplies the keys sent in refresh() and the stored
     * times used to order the results.
     */
    private val multiBoxUsers = MultiBoxStore.getMultiBoxUsers(source.context)
    /**
     * Set by refresh() and cleared only in the fail listener or at the end of RefreshResultAction,
     * so calls made in between return at once.
     */
    private var refreshing = false
    var multiBoxCount = 0

    init {
        source.presenter = this
    }

    /**
     * Items match when both are dividers with the same non-null title, or both are entries with
     * the same non-null userId; any other type, or a null item, gives false.
     */
    override fun areItemsTheSame(item1: Any?, item2: Any?): Boolean {
        val a = item1 as ListItem?
        val b = item2 as ListItem?
        if (a?.type == b?.type) {
            if (a != null && a.type == DIVIDER) {
                return a.data as? String != null && a.data as? String == b?.data as? String
            } else if (a != null && a.type == CONTENT) {
                return (a.data as? MultiBoxUserInfo)?.userId != null &&
                    (a.data as? MultiBoxUserInfo)?.userId == (b?.data as? MultiBoxUserInfo)?.userId
            }
        }
        return false
    }

    /**
     * Works like areItemsTheSame, but entries also need an equal non-null mPayUserName, so a
     * changed name redraws the row.
     */
    override fun areContentsTheSame(item1: Any?, item2: Any?): Boolean {
        val a = item1 as ListItem?
        val b = item2 as ListItem?
        if (a?.type == b?.type) {
            if (a != null && a.type == DIVIDER) {
                return a.data as? String != null && a.data as? String == b?.data as? String
            } else if (a != null && a.type == CONTENT) {
                return (a.data as? MultiBoxUserInfo)?.userId != null &&
                    (a.data as? MultiBoxUserInfo)?.userId == (b?.data as? MultiBoxUserInfo)?.userId &&
                    (a.data as? MultiBoxUserInfo)?.mPayUserName != null &&
                    (a.data as? MultiBoxUserInfo)?.mPayUserName == (b?.data as? MultiBoxUserInfo)?.mPayUserName
            }
        }
        return false
    }

    fun refresh() {
        if (refreshing) return
        refreshing = true

        val userKeys = mutableMapOf<String, String>()
        multiBoxUsers.forEach { userInfo ->
            val userId = userInfo.userId
            val multiBoxKey = userInfo.multiBoxKey
            // Users missing an id or a key are left out; if two share an id, the later key wins.
            if (!userId.isNullOrBlank() && !multiBoxKey.isNullOrBlank()) {
                userKeys[userId] = multiBoxKey
            }
        }
        // The account token serves as the current user's id, which the callback filters out of the
        // results.
        val currentUserId = ServiceLocator.getService(AccountContract::class.java).token
        loaderLayout.showLoading()
        val request = MultiBoxInfoRequest(ApiPaths.buildUrl("/api/v2/game-multiboxing-info")).apply {
            params["game_code"] = "qrsj_mini_cn_1"
            params["user_keys"] = userKeys
            responseHandler = MultiBoxInfoCallback(this@MobileMenuMultiBoxPresenter, currentUserId)
            // On failure the flag is cleared so a later refresh() can retry, and the loader shows
            // its error state.
            failListener = SimpleHttp.FailListener { _, msg ->
                refreshing = false
                GamingUtil.showStatusToast(msg)
                loaderLayout.showError()
            }
        }
        SimpleHttp.GroupRequest.enqueue(request)
    }

    private class MultiBoxInfoRequest(url: String) : SimpleHttp.GroupRequest<String>(url)

    private class MultiBoxInfoCallback(
        val presenter: MobileMenuMultiBoxPresenter,
        val currentUserId: String?
    ) : SimpleHttp.ResponseHandler {

        /**
         * Each value in the top-level JSON object is read as an account with _id and
         * m_pay_username; the object keys themselves are not used. A parse exception is only
         * logged, and accounts read before it are still delivered.
         */
        override fun onResponse(result: String?) {
            val contentResult = ArrayList<MultiBoxUserInfo>()
            try {
                val json = JSONObject(result)
                val keys = json.keys()
                while (keys.hasNext()) {
                    val item = json.optJSONObject(keys.next())
                    val userId = item?.optString("_id", "")
                    val mPayUserName = item?.optString("m_pay_username", "")
                    if (!userId.isNullOrBlank() && !mPayUserName.isNullOrBlank() && userId != currentUserId) {
                        MultiBoxUserInfo().apply {
                            this.userId = userId
                            this.mPayUserName = mPayUserName
                        }.let {
                            contentResult.add(it)
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.error(TAG, e, "json parse error")
            }
            // This runs even after a parse exception, so the refreshing flag is released and the
            // UI is updated on the main thread.
            CGApp.runOnMainThread(RefreshResultAction(this, contentResult))
        }

        private class RefreshResultAction(
            val callback: MultiBoxInfoCallback,
            val contentResult: MutableList<MultiBoxUserInfo>
        ) : () -> Unit {

            override fun invoke() {
                // The count covers only accounts returned by the server, not the current account
                // added below.
                callback.presenter.multiBoxCount = contentResult.size

                val eventName = if (callback.presenter.fromMine) {
                    "mine_multiboxing_entrance"
                } else {
                    "ball_multiboxing_entrance"
                }
                val gameId = ServiceLocator.getService(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID)
                (AppContextHolder.getReporter() as ReporterImpl).report(
                    eventName,
                    mapOf("game_id" to gameId, "quantity" to contentResult.size)
                )

                if (contentResult.isNotEmpty()) {
                    callback.presenter.emptyView?.hide()

                    val list = ArrayList<ListItem>()
                    // When fromMine is false, the list starts with a title, then the current
                    // account built from local account data, then a second title above the
                    // multi-box accounts.
                    if (!callback.presenter.fromMine) {
                        list.add(ListItem(DIVIDER, getString(R.string.general_view_menu_current_play_account)))

                        MultiBoxUserInfo().apply {
                            userId = ServiceLocator.getService(AccountContract::class.java).token
                            mPayUserName = ServiceLocator.getService(AccountContract::class.java).readKeyString(AccountKey.ACCOUNT_NAME)
                        }.let {
                            list.add(ListItem(CONTENT, it))
                        }

                        list.add(ListItem(DIVIDER, getString(R.string.general_view_menu_current_multi_box_account)))
                    }

                    // Orders accounts by the elapsedRealtime saved for their userId, oldest first;
                    // accounts not found locally count as 0 and come first. For example, saved
                    // times of 500 and 200 put the 200 account ahead of the 500 one.
                    contentResult.sortBy { cur ->
                        callback.presenter.multiBoxUsers.find { it.userId == cur.userId }?.elapsedRealtime
                            ?: 0L
                    }
                    for (info in contentResult) {
                        // Each returned account is flagged as multi-boxing; the current-account
                        // row added above is not.
                        info.multiBoxing = true
                        list.add(ListItem(CONTENT, info))
                    }

                    callback.presenter.setDataList(list)

                    callback.presenter.loaderLayout.showContent()
                } else {
                    callback.presenter.emptyView?.show()

                    callback.presenter.loaderLayout.showEmpty()
                }
                // Cleared last, after the list and views have been updated.
                callback.presenter.refreshing = false
            }
        }
    }
}
