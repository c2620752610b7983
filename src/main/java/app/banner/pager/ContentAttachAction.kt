package app.banner.pager

import android.view.ViewGroup
import android.widget.FrameLayout
import com.navercorp.nng.android.sdk.ui.base.ViewStackManager

/**
 * Adds the page to the container and makes it the transaction's view and record.
 */
class ContentAttachAction(
    private val transaction: ViewStackManager.StackingTransaction,
    private val page: BannerPageCallbacks,
    private val container: ViewGroup
) : () -> Unit {
    override fun invoke() {
        // The page fills the container.
        container.addView(page, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        page.parentView = container
        // TagRegistrar writes the tag of this record, so run this action before it.
        transaction.view = page
        transaction.record = ViewStackManager.BackStackRecord(null, page)
    }
}
