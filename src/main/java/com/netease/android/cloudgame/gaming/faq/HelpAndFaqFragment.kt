/*
 * Shows a help and FAQ panel with a horizontal row of question-type tabs above a vertical question
 * list, both filled from a network request started in onViewCreated. The request's success
 * callback stores the questions, puts an "all" tab first, selects it and calls the tab click
 * handler, which gives the question adapter either every stored question or one type's questions.
 * Clicks are handed to listener fields that the host sets; a null listener makes the click do
 * nothing. Title height and side padding follow the screen orientation: they are set once after
 * the first layout and again on configuration changes, and the stored orientation skips work when
 * it has not changed.
 */
package com.netease.android.cloudgame.gaming.faq

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.data.Question
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.utils.getActivityOrNull
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.orFalse
import com.netease.android.cloudgame.utils.setOnThrottleClickListener
import com.netease.android.cloudgame.utils.setTouchPadding
import com.netease.android.cloudgame.utils.setVisible
import app.network.ApiPaths
import app.mibetix.MiniV1Config
import core.kit.shared.app.ui.ScreenUtils
import app.ui.layout.QuestionItemDecoration
import app.event.EventBus2
import app.event.EventBusHolder
import app.cloud.game.lib.gaming.databinding.GamingFragmentHelpAndFaqBinding
import gaming.model.QuestionList
import app.cloud.game.lib.gaming.netstats.NetStatsUtils
import gaming.faq.adapter.QuestionAdapter
import gaming.faq.adapter.QuestionTabAdapter
import app.log.Logger
import app.plugin.ServiceLocator
import ui.contract.PlatformContract
import gaming.util.GamingUtil

class HelpAndFaqFragment : Fragment() {

    // 问题点击回调接口
    fun interface OnQuestionClickListener {
        /**
         * Called for any question whose checked flag is false; checked questions post a feedback
         * event instead.
         */
        fun onQuestionClick(question: Question)
    }

    private lateinit var mBinding: GamingFragmentHelpAndFaqBinding
    private lateinit var mQuestionTabAdapter: QuestionTabAdapter
    private lateinit var mQuestionItemAdapter: QuestionAdapter
    /**
     * Stays null until the request succeeds, so a tab click before then gives the adapter an empty
     * list.
     */
    private var questions: List<Question>? = null
    /**
     * Zero matches neither portrait nor landscape, so the first adjustLayoutForOrientation call
     * with a real orientation always applies the layout.
     */
    private var orientation: Int = 0

    /**
     * Set by the host; also called with a null view after a checked question posts its feedback
     * event.
     */
    var onBackClickListener: View.OnClickListener? = null
    var onCreateFaqClickListener: View.OnClickListener? = null
    var questionClickListener: OnQuestionClickListener? = null

    companion object {

        @JvmStatic
        fun newInstance(isFromUserCenter: Boolean): HelpAndFaqFragment {
            val bundle = Bundle().apply {
                putBoolean("from_user_center", isFromUserCenter)
            }
            return HelpAndFaqFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // If the new orientation equals the stored one, adjustLayoutForOrientation returns at
        // once.
        adjustLayoutForOrientation(newConfig.orientation)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = GamingFragmentHelpAndFaqBinding.inflate(inflater, container, false)
        // Reset so that a recreated view is laid out again even if the orientation is the same as
        // for the previous view.
        orientation = 0

        mBinding.root.apply {
            // 阻断点击事件向下传递
            isClickable = true
            // 监听 View 布局完成事件，确保 orientation 准确
            viewTreeObserver.addOnGlobalLayoutListener(OrientationLayoutListener(this@apply, this@HelpAndFaqFragment))
        }

        return mBinding.root
    }

    /**
     * Runs once: it removes itself on the first global layout and then applies the orientation
     * layout.
     */
    class OrientationLayoutListener(private val layout: ConstraintLayout, private val fragment: HelpAndFaqFragment) :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // 移除监听器以避免重复回调
            layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // Read at layout time from the layout's own context, not from the value passed in at
            // creation.
            val orientation = layout.context.resources.configuration.orientation
            fragment.adjustLayoutForOrientation(orientation)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mQuestionTabAdapter = QuestionTabAdapter(requireContext())
        mQuestionItemAdapter = QuestionAdapter(requireContext())

        mBinding.gamingRvTabs.apply {
            this.adapter = mQuestionTabAdapter.apply {
                // Index 0 is the "all" tab that the success listener puts first; every other tab
                // is matched by its type string.
                tabClickListener = { index, type ->
                    // 全部
                    if (index == 0) {
                        val switchValue = MiniV1Config.INSTANCE.getString("mini", "new_restart_game_switch", "")
                        val requestSwitch = switchValue.isNotEmpty() && switchValue.contains("feedback")
                        var showCheckItem = NetStatsUtils.isNetEnabled()
                        val isFromUserCenter = arguments?.getBoolean("from_user_center").orFalse()
                        Logger.info("HelpAndFaqFragment", "isFromUserCenter: $isFromUserCenter")
                        // The check item shows only when the fragment was not opened from the user
                        // center, the switch string contains "feedback", and NetStatsUtils reports
                        // the network as enabled; if any one is false it is hidden.
                        showCheckItem = !isFromUserCenter && requestSwitch && showCheckItem
                        (mBinding.gamingRvQuestions.adapter as? QuestionAdapter)?.setData(
                            showCheckItem,
                            questions ?: emptyList(),
                        )
                    } else {
                        // Keeps the questions whose questionType equals the tab text; the check
                        // item is never shown on these tabs.
                        val list = questions?.filter { it.questionType == type }
                        (mBinding.gamingRvQuestions.adapter as? QuestionAdapter)?.setData(
                            false,
                            list ?: emptyList(),
                        )
                    }
                }
            }
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            itemAnimator = null
            addItemDecoration(QuestionItemDecoration().apply {
                // 8dp in pixels fills the first two Spacing values; the last two are zero.
                val itemOffset = GamingUtil.dpToPxInt(8)
                spacing = Spacing(itemOffset, itemOffset, 0, 0)
            })
        }

        mBinding.gamingRvQuestions.apply {
            this.adapter = mQuestionItemAdapter.apply {
                // A checked question posts a "feedback" event and then runs the back listener, but
                // only when an Activity can be found from the list view; otherwise nothing
                // happens.
                questionClickListener = { question: Question ->
                    if (question.checked) {
                        // 所在 Activity 存在时发布 feedback 事件并触发返回回调
                        getActivityOrNull(mBinding.gamingRvQuestions)?.run {
                            (EventBusHolder.bus as EventBus2).post(NetStatsUtils.FeedbackEvent("feedback"))
                            onBackClickListener?.onClick(null)
                        }
                    } else {
                        this@HelpAndFaqFragment.questionClickListener?.onQuestionClick(question)
                    }
                }
            }
            layoutManager = LinearLayoutManager(requireContext())
            itemAnimator = null
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Both masks are looked up on each scroll and may be absent; if one is
                    // missing, only the other is toggled.
                    val gamingFaqTopMask: View? = mBinding.root.findViewById(R.id.gaming_faq_top_mask)
                    val gamingFaqBottomMask: View? = mBinding.root.findViewById(R.id.gaming_faq_bottom_mask)
                    // The bottom mask shows while the list can still scroll down (1), and the top
                    // mask while it can scroll up (-1).
                    gamingFaqBottomMask?.setVisible(recyclerView.canScrollVertically(1))
                    gamingFaqTopMask?.setVisible(recyclerView.canScrollVertically(-1))
                }
            })
        }

        mBinding.gamingMobileFaqBack.apply {
            // Widens the back button's touch area by 16dp.
            setTouchPadding(this, GamingUtil.dpToPxInt(16))
            setOnThrottleClickListener {
                onBackClickListener?.onClick(it)
            }
        }

        mBinding.gamingBtnCreateFaq.setOnThrottleClickListener {
            onCreateFaqClickListener?.onClick(it)
        }

        // Unlike the throttled button above, this text view uses a plain click listener, yet it
        // calls the same create listener.
        mBinding.textCreateFaq.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onCreateFaqClickListener?.onClick(v)
            }
        })
        // 获取FAQ
        SimpleHttp.GroupRequest.add(object : SimpleHttp.Request2<QuestionList>(
            ApiPaths.resolve("/api/v1/micro_questions"),
        ) {}.apply {
            // The question list is requested for the game id taken from the platform config.
            params["game_id"] = ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID)
        }.apply {
            successListener = SimpleHttp.SuccessListener<QuestionList> {
                questions = it.questions
                // If types is null, emptyList() is not an ArrayList, so no "all" tab is added and
                // the tab list stays empty.
                val tabs = it.types ?: emptyList()
                (tabs as? ArrayList<String>)?.add(
                    0,
                    getStringRes(R.string.general_faq_question_all),
                )
                // With no tabs the index is -1, getOrNull(-1) below returns null, and the callback
                // returns before the question list is filled.
                mQuestionTabAdapter.selectedIndex = if (tabs.isEmpty()) {
                    -1
                } else {
                    0
                }
                mQuestionTabAdapter.setList(tabs)
                mQuestionTabAdapter.notifyDataSetChanged()
                val tab = tabs.getOrNull(mQuestionTabAdapter.selectedIndex) ?: return@SuccessListener
                // Acts as a click on tab 0, which fills the question list with every stored
                // question.
                mQuestionTabAdapter.tabClickListener?.invoke(mQuestionTabAdapter.selectedIndex, tab)
            }
            // Any failure shows the server's message as a toast.
            errorListener = ErrorToastCallback
        })
    }

    /**
     * 根据屏幕方向调整 UI 布局（页签、问题列表 Padding 同步统一适配）
     */
    private fun adjustLayoutForOrientation(newOrientation: Int) {
        // 避免重复调整
        if (orientation == newOrientation) return
        // Stored before the views change, so a repeat call with the same value returns early.
        orientation = newOrientation

        // 1. 定义动态 Padding 值（横屏57dp，竖屏16dp）
        val dynamicPadding = GamingUtil.dpToPxInt(if (newOrientation == Configuration.ORIENTATION_PORTRAIT) 16 else 57)

        // 2. 适配顶部标题栏（安全区 + Padding）
        val titleBar = mBinding.gamingHelpAndFaqTitle
        // Only used in portrait for immersive screens, but read for every call.
        val statusBarHeight = ScreenUtils.getStatusBarHeight(requireActivity())
        titleBar.updateLayoutParams {
            if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏：适配刘海屏，高度 = 状态栏高度 + 基础标题栏高度
                val isNotchScreen = ScreenUtils.isImmersive(requireActivity())
                // On an immersive portrait screen the title also covers the status bar: with a
                // 24dp status bar it is 64dp tall, 24dp of which is top padding.
                height = if (isNotchScreen) {
                    titleBar.setPadding(dynamicPadding, statusBarHeight, dynamicPadding, 0)
                    GamingUtil.dpToPxInt(40) + statusBarHeight
                } else {
                    titleBar.setPadding(dynamicPadding, 0, dynamicPadding, 0)
                    GamingUtil.dpToPxInt(40)
                }
            } else {
                // 横屏：固定高度 + 动态 Padding
                height = GamingUtil.dpToPxInt(32)
                // In landscape the title is 32dp tall with 57dp side padding, the same side
                // padding given to the tabs and the list below.
                titleBar.setPadding(dynamicPadding, 0, dynamicPadding, 0)
            }
        }

        // 3. 同步适配「问题列表」和「页签」的 Padding
        // 给页签（横向滚动）添加动态 Padding（横屏57dp，竖屏16dp）
        mBinding.gamingRvTabs.setPadding(dynamicPadding, 0, dynamicPadding, 0)

        // 给问题列表（纵向滚动）添加动态 Padding（和页签保持一致）
        mBinding.gamingRvQuestions.setPadding(dynamicPadding, 0, dynamicPadding, 0)
    }

    /**
     * A single shared instance, so it holds no reference to any one fragment.
     */
    object ErrorToastCallback : SimpleHttp.FailListener {
        override fun onFail(code: Int, message: String) {
            GamingUtil.showStatusToast(message)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
