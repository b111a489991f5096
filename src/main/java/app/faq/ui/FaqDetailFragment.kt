/*
 * Shows one feedback item's description, reply and both timestamps, and forwards back and reply
 * taps to listeners set by the host. If the item's reply is still unread, opening it sends a
 * request that marks it read, and a successful response posts an event on the bus. Header and
 * content padding depend on orientation. It is applied once after the first layout and again on
 * each configuration change, and the `orientation` field makes repeat calls with the same value do
 * nothing.
 */
package app.faq.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import com.netease.android.cloudgame.gaming.data.FeedbacksResponse
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.formatDate
import com.netease.android.cloudgame.utils.setPaddingDp
import app.network.ApiPaths
import app.event.EventBus2
import app.event.EventBusHolder
import core.kit.shared.app.ui.ScreenUtils
import gaming.model.ModelHolder
import gaming.mobile.databinding.GamingFaqDetailBinding
import gaming.util.GamingUtil

class FaqDetailFragment : Fragment() {

    /**
     * Set in onCreateView, so onViewCreated and applyOrientation must run only after the view is
     * inflated.
     */
    private lateinit var binding: GamingFaqDetailBinding

    /**
     * Both listeners are optional, and while they are null the matching taps do nothing.
     */
    var onBackClickListener: View.OnClickListener? = null

    var onReplyClickListener: View.OnClickListener? = null

    /**
     * Last orientation applied. Zero matches neither the portrait nor the landscape constant, so
     * the first applyOrientation call always lays out.
     */
    private var orientation = 0

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyOrientation(newConfig.orientation)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        binding = GamingFaqDetailBinding.inflate(inflater, container, false)
        // Reset so that a recreated view, whose padding starts fresh, gets laid out even when the
        // orientation has not changed.
        orientation = 0

        binding.gamingMobileFaqBack.setPaddingDp(GamingUtil.dpToPxInt(16))

        binding.gamingMobileFaqBack.setOnClickListener {
            onBackClickListener?.onClick(binding.gamingMobileFaqBack)
        }

        binding.gamingFaqDetailNew.setOnClickListener {
            onReplyClickListener?.onClick(binding.gamingFaqDetailNew)
        }

        // Apply the current orientation once the first layout pass is done
        val root = binding.root
        // The listener removes itself, so it runs only once, and it reads the orientation that is
        // current at that moment.
        root.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                applyOrientation(root.context.resources.configuration.orientation)
            }
        })

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the argument is missing or has another type, the views stay empty and no request is
        // sent.
        val item: FeedbacksResponse.Item? =
            arguments?.getSerializable("FAQ_DETAIL") as? FeedbacksResponse.Item
        if (item != null) {
            binding.gamingFagDetailDesc.text = item.description
            // The times are multiplied by 1000, which turns seconds into milliseconds, e.g.
            // 1,700,000,000 becomes 1,700,000,000,000.
            binding.gamingFaqItemTime.text =
                formatDate(item.createTime * 1000, "yyyy-MM-dd HH:mm:ss")
            binding.gamingFagDetailReply.text = "云游戏官方客服：${item.reply}"
            binding.gamingFaqReplyTime.text =
                formatDate(item.replyTime * 1000, "yyyy-MM-dd HH:mm:ss")
            // Only a reply whose status is exactly "replied" is marked as "replied-read".
            if (item.replyStatus == "replied") {
                val request = object:
                    SimpleHttp.GroupRequest<SimpleHttp.Response>(ApiPaths.url("/api/v2/feedbacks")) {}
                // A null feedback id is sent as an empty string.
                request.params["feedback_id"] = item.feedbackId?:""
                request.params["reply_status"] = "replied-read"
                request.successListener = SimpleHttp.SuccessListener<SimpleHttp.Response> {
                    // Post an event once the reply has been marked as read
                    (EventBusHolder.instance as EventBus2).post(
                        ModelHolder()
                    )
                }
                // A failed request is silently ignored.
                request.failListener = SimpleHttp.FailListener { _, _ ->
                }
                SimpleHttp.GroupRequest.send(request)
            }
        }
    }

    /**
     * Portrait uses 16dp of side padding and any other orientation uses 57dp.
     */
    private fun applyOrientation(newOrientation: Int) {
        if (orientation != newOrientation) {
            orientation = newOrientation

            val horizontalPaddingDp = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                16
            } else {
                57
            }
            val horizontalPaddingPx = GamingUtil.dpToPxInt(horizontalPaddingDp)

            binding.noneUseId1.let { paddingView ->
                val topPadding =
                    ScreenUtils.getStatusBarHeight(this@FaqDetailFragment.requireActivity())
                val layoutParams = paddingView.layoutParams as ViewGroup.LayoutParams
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In immersive mode the bar covers the status bar, so its height is added both
                    // as top padding and to the height. For example, a 24px status bar with 40dp
                    // at density 2 gives 80 + 24 = 104px.
                    layoutParams.height = if (ScreenUtils.isImmersive(this@FaqDetailFragment.requireActivity())
                    ) {
                        paddingView.setPadding(
                            horizontalPaddingPx,
                            topPadding,
                            horizontalPaddingPx,
                            0
                        )
                        GamingUtil.dpToPxInt(40) + topPadding
                    } else {
                        paddingView.setPadding(horizontalPaddingPx, 0, horizontalPaddingPx, 0)
                        GamingUtil.dpToPxInt(40)
                    }
                } else {
                    layoutParams.height = GamingUtil.dpToPxInt(32)
                    paddingView.setPadding(
                        horizontalPaddingPx,
                        0,
                        horizontalPaddingPx,
                        0
                    )
                }
                // Reassigning the layout params makes the new height take effect.
                paddingView.layoutParams = layoutParams
            }

            // The content uses the same side padding as the header, so the two stay aligned.
            binding.gamingFaqDetailContent.setPadding(
                horizontalPaddingPx,
                0,
                horizontalPaddingPx,
                0
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
