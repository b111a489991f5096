/*
 * Success listener that turns a gift-pack list response into WelfareItem rows on the presenter and
 * picks the LoaderLayout state. Type 0 builds rows and inserts one type-1 use-info row ahead of
 * the first pack that has use info. Type 1 posts a CancelableFlag event for each pack not marked
 * read, copies the packs into presenter.giftPacks, and scrolls to the top. Both types clear
 * isLoading first and skip all view updates when the root is detached; other types throw.
 */
package unnamed

import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GiftPackListInfo
import com.netease.android.cloudgame.plugin.gift.presenter.WelfarePresenter
import app.event.EventBusHolder
import app.event.EventBusImpl
import app.plugin.ServiceLocator
import ui.contract.AccountContract
import ui.popup.config.CancelableFlag
import app.common.base.core.ui.adapter.WelfareItem

class WelfareGiftPackCallback(
    private val type: Int,
    private val presenter: WelfarePresenter
) : SimpleHttp.SuccessListener<GiftPackListInfo> {
    override fun onSuccess(o: GiftPackListInfo) {
        when (type) {
            0 -> {
                val giftPacks = o as GiftPackListInfo
                presenter.isLoading = false
                // When the root is detached, the response is dropped, but isLoading has already
                // been cleared.
                if (presenter.mViewBinding.root.isAttachedToWindow) {
                    val giftPackList = giftPacks.giftPacks
                    if (giftPackList == null || giftPackList.isEmpty()) {
                        (presenter.mViewBinding.root as LoaderLayout).showEmpty()
                    } else {
                        val welfareList =
                            ArrayList<WelfareItem>()
                        var hasUnpickedGift = false
                        val iterator = giftPackList.iterator()
                        while (iterator.hasNext()) {
                            val giftpack = iterator.next()
                            // Only the first pack with use info gets a use-info row placed before
                            // it; packs A (no info), B (info) and C (info) give rows A, info(B),
                            // B, C.
                            if (giftpack.giftPackUseInfo != null && !hasUnpickedGift) {
                                welfareList.add(
                                    WelfareItem(
                                        1,
                                        giftpack.giftPackUseInfo
                                    )
                                )
                                hasUnpickedGift = true
                            }
                            welfareList.add(WelfareItem(0, giftpack))
                        }
                        presenter.setList(welfareList)
                        (presenter.mViewBinding.root as LoaderLayout).showContent()
                    }
                }
            }
            1 -> {
                val response = o as GiftPackListInfo
                presenter.isLoading = false
                val giftPacks = response.giftPacks
                if (giftPacks != null) {
                    val iterator = giftPacks.iterator()
                    while (iterator.hasNext()) {
                        val giftPack = iterator.next()
                        val context = presenter.mViewBinding.root.context
                        val giftPackId = giftPack.giftPackId
                        // The account token and pack id together form the preference key, so read
                        // state is kept per account and per pack; a null pack id counts as unread
                        // and always posts.
                        val token =
                            ServiceLocator.get(
                                AccountContract::class.java
                            ).token
                        // Posted for every gift pack this account has not marked as read yet
                        if (giftPackId == null || !context.getSharedPreferences(
                                "welfare_read",
                                0
                            ).getBoolean("KEY_MINI_WELFARE_HAS_READ_" + token + "_" + giftPackId, false)
                        ) {
                            (EventBusHolder.eventBus as EventBusImpl).post(CancelableFlag(presenter.cancelable))
                            // Only the first event posted carries the presenter's original
                            // cancelable value; every later one, in this response or later ones,
                            // carries false until cancelable is set again.
                            presenter.cancelable = false
                        }
                    }
                }
                val giftPackList = response.giftPacks
                if (giftPackList != null) {
                    // The stored packs are replaced only when the response has a list; a null list
                    // keeps the previous packs but still shows the empty view when the root is
                    // attached.
                    presenter.giftPacks.clear()
                    presenter.giftPacks.addAll(giftPackList)
                }
                if (presenter.mViewBinding.root.isAttachedToWindow) {
                    if (giftPackList == null || giftPackList.isEmpty()) {
                        (presenter.mViewBinding.root as LoaderLayout).showEmpty()
                    } else {
                        val welfareList =
                            ArrayList<WelfareItem>()
                        val iterator = giftPackList.iterator()
                        while (iterator.hasNext()) {
                            val giftpack = iterator.next()
                            // Unlike type 0, this path adds no use-info rows, only one pack row
                            // per gift pack.
                            welfareList.add(WelfareItem(0, giftpack))
                        }
                        presenter.setList(welfareList)
                        (presenter.mViewBinding.root as LoaderLayout).showContent()
                        // Scrolls to the top so the refreshed list starts at its first row.
                        presenter.mViewBinding.recyclerView.scrollToPosition(0)
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
