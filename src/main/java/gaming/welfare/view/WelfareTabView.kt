/*
 * Shows a list of gift packs, loading either every pack or only one type, as chosen per call. The
 * constructor inflates the layout and wires the RecyclerView with WelfareAdapter, the empty and
 * error views and spacing. Only then does it create the WelfarePresenter, which owns the gift list
 * that the adapter's click handlers edit in place. Fetch results go to callbacks bound to the
 * presenter, and the presenter is attached to the hosting AppCompatActivity while the view is in a
 * window.
 */
package gaming.welfare.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.plugin.ServiceLocator
import app.ui.layout.QuestionItemDecoration
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.plugin.export.data.GiftPackInfo
import com.netease.android.cloudgame.plugin.gift.R
import com.netease.android.cloudgame.plugin.gift.presenter.WelfarePresenter
import com.netease.android.cloudgame.utils.dp2px
import com.netease.android.cloudgame.utils.getResString
import gaming.util.GamingUtil
import ui.adapter.GiftPackCallback
import ui.adapter.WelfareAdapter
import ui.binding.ListBinding
import ui.contract.GiftPackContract
import unnamed.WelfareErrorCallback
import unnamed.WelfareGiftPackCallback

class WelfareTabView : LoaderLayout {
    private lateinit var presenter: WelfarePresenter
    private val binding: ListBinding
    @JvmField val adapter: WelfareAdapter

    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, null, defStyleAttr) {
        LayoutInflater.from(this.getContext()).inflate(R.layout.gaming_view_welfare_tab, this, true)
        // Fails fast, naming the resource, when the inflated layout lacks the RecyclerView, since
        // everything below depends on it.
        val content = findViewById<RecyclerView>(R.id.gaming_view_welfare_content)
            ?: throw NullPointerException(
                "Missing required view with ID: " + resources.getResourceName(R.id.gaming_view_welfare_content)
            )
        binding = ListBinding(this, content)
        // The click handlers read currentGiftList, which is the presenter's list; they can only
        // fire after construction, when presenter has been set below.
        adapter = WelfareAdapter(context, false, object : GiftPackCallback {
            override fun onSendToMailClick(giftPackInfo: GiftPackInfo, position: Int) {
                val data = currentGiftList
                // Positions outside the current list are ignored; only the position is used, never
                // the giftPackInfo argument.
                if (position in 0 until data.size) {
                    data[position].status = "WELFARE_STATUS_GIFT_SEND"
                    adapter.notifyItemChanged(position)
                }
            }

            override fun onReceiveClick(giftPackInfo: GiftPackInfo, position: Int, receivePos: Int) {
                val data = currentGiftList
                if (position in 0 until data.size) {
                    data[position].status = "WELFARE_STATUS_GIFTED"
                    // A null count is treated as 0, so a first receive sets num to 1, and a count
                    // of 2 becomes 3.
                    data[position].num = (data[position].num ?: 0) + 1
                    adapter.notifyItemChanged(position)
                }
            }

            override fun onWechatClick(info: GiftPackInfo) {
            }
        })
        val loaderLayout = binding.rootView as LoaderLayout
        val emptyView = LoaderLayout.EmptyView(context)
        emptyView.setDescText(getResString(R.string.general_view_welfare_list_empty_info))
        // The empty state shows only its description text, with no retry button.
        emptyView.setRetryVisibility(View.GONE)
        loaderLayout.emptyView = emptyView
        loaderLayout.errorView = LoaderLayout.ErrorView(context)
        loaderLayout.loadListener = RetryListener(this, context)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this.getContext())
        val decoration = QuestionItemDecoration()
        decoration.spacing = decoration.Spacing(0, dp2px(8), 0, dp2px(8))
        binding.recyclerView.addItemDecoration(decoration)
        // With no item animator, notifyItemChanged redraws a row without a change animation.
        binding.recyclerView.itemAnimator = null
        // Created last so it gets the finished binding and adapter.
        presenter = WelfarePresenter(binding, false, adapter)
    }

    val currentGiftList: List<GiftPackInfo>
        get() = presenter.giftPacks
    /**
     * Fetches the list unless a fetch is under way; a call meanwhile just switches allMode on
     * adapter and presenter.
     */
    fun loadGiftPacks(allGiftPack: Boolean) {
        val giftPacks = presenter
        adapter.allMode = allGiftPack
        giftPacks.allMode = allGiftPack
        if (giftPacks.isLoading) {
            return
        }
        giftPacks.isLoading = true
        if (allGiftPack) {
            // The integer first argument of both callbacks is 0 for the all-packs fetch and 1 for
            // the typed fetch below.
            ServiceLocator.get(GiftPackContract::class.java)
                .fetchGiftPacks(WelfareGiftPackCallback(0, giftPacks), WelfareErrorCallback(0, giftPacks))
        }
        else {
            ServiceLocator.get(GiftPackContract::class.java)
                .fetchGiftPacksByType(
                    "micro_special_pack",
                    WelfareGiftPackCallback(1, giftPacks),
                    WelfareErrorCallback(1, giftPacks)
                )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (GamingUtil.getViewActivity(this) as? AppCompatActivity)?.let {
            presenter.attach(it)
        }
    }

    override fun onDetachedFromWindow() {
        // Detach runs before the superclass call, while the view is still attached.
        presenter.detach()
        super.onDetachedFromWindow()
    }
}
