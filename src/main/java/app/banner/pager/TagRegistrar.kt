package app.banner.pager

import com.navercorp.nng.android.sdk.ui.base.ViewStackManager

/**
 * Sets the tag of the transaction's record.
 */
class TagRegistrar(private val transaction: ViewStackManager.StackingTransaction, private val tag: String) : () -> Unit {
    override fun invoke() {
        // Does nothing while the transaction has no record, so run it after the record is set.
        transaction.record?.tag = tag
    }
}
