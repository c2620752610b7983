/*
 * Acts as a transaction step: builds a page item in the host's container, wires it to the host,
 * then queues a ContentAttachAction and a TagRegistrar.
 */
package app.banner.pager

import android.widget.FrameLayout
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import com.navercorp.nng.android.sdk.ui.base.ViewStackManager

internal class PagerItemRegistrar(
    private val host: FullscreenActivity,
    private val factory: (FrameLayout) -> BannerPageCallbacks,
    private val data: Any?
) : (ViewStackManager.StackingTransaction) -> Unit {

    override fun invoke(transaction: ViewStackManager.StackingTransaction) {
        val container = host.containerView
        val item = factory(container)

        // Attached items take the data now; otherwise it waits in pendingData, which
        // onAttachedToWindow applies once and then clears.
        data?.let { if (item.attached) item.applyPendingData(it) else item.pendingData = it }
        if (item is WebViewFragment) item.pageFinishedListener = host

        item.viewPagerCallback = host.indicator
        transaction.callbacks.add(ContentAttachAction(transaction, item, container))
        transaction.callbacks.add(TagRegistrar(transaction, item.getTagName()))
    }
}
