/*
 * Failure listener for welfare loads: it clears the presenter's loading flag and switches the root
 * LoaderLayout to its error view; types 0 and 1 act alike, and other types throw.
 */
package unnamed

import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.gift.presenter.WelfarePresenter

class WelfareErrorCallback(
    private val type: Int,
    private val presenter: WelfarePresenter
) : SimpleHttp.FailListener {
    override fun onFail(code: Int, msg: String?) {
        when (type) {
            0 -> {
                // The flag is cleared on failure as well as on success, so the presenter does not
                // stay marked as loading after a failed request.
                presenter.isLoading = false
                (presenter.mViewBinding.root as LoaderLayout).showError()
            }

            1 -> {
                presenter.isLoading = false
                (presenter.mViewBinding.root as LoaderLayout).showError()
            }

            else -> throw NullPointerException()
        }
    }
}
