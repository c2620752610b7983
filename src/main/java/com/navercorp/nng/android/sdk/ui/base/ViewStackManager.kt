package com.navercorp.nng.android.sdk.ui.base

import app.popup.ActivityTracker
import app.popup.ActionRunnable
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.banner.pager.BannerPageCallbacks
import app.banner.pager.StackingListener
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import java.util.Stack
import java.util.regex.Pattern

/**
 * @suppress
 *
 *
 * 스택 구조 형식으로 쌓이고 있는 View 들 중 다음 View를 화면에 노출하기 위한 매니저.
 */
class ViewStackManager(val lifecycle: Lifecycle): LifecycleObserver,
    StackingListener {

    /**
     * Observers are notified in the order they were added, after every push and pop, with the
     * stack height after the change.
     */
    var observers: ArrayList<StackObserver> = ArrayList()
    val fragmentViewMap = HashMap<String, BannerPageCallbacks>()
    val backStack = Stack<BackStackRecord>()
    /**
     * Pushes made before the lifecycle reaches STARTED are queued here and run in order on the
     * next ON_START.
     */
    var pendingActions = Stack<Runnable>()

    init {
        lifecycle.addObserver(this)
    }

    fun hasBackHistory(): Boolean {
        val fragment = currentRecord()?.fragment
        if (fragment != null) {
            // An in-page WebView history counts as back history even when only one record is on
            // the stack.
            return if (fragment is WebViewFragment && fragment.canGoBack()) {
                true
            } else {
                backStack.size > 1
            }
        }
        return false
    }

    fun goBack(): Boolean {
        val fragment = currentRecord()?.fragment
            if (fragment != null) {
                return if (fragment is WebViewFragment && fragment.canGoBack()) {
                    if(fragment.initialized){
                        val webView = fragment.webView
                        val backForwardList = webView.copyBackForwardList()
                        // This reads the entry one step behind the current one, so it assumes the
                        // WebView can go back, which canGoBack checked above.
                        val previousItem = backForwardList.getItemAtIndex(backForwardList.currentIndex - 1)
                        val previousUrl: String = previousItem.url
                        // If the previous page matches the login URL pattern, going back jumps to
                        // the first history entry instead of landing on the login page again.
                        if (Pattern.matches("https?://([^/]*\\.)?nid.naver.com/nidlogin.login(\\?.*)?", previousUrl)) {
                            webView.goBackOrForward(-backForwardList.currentIndex)
                        } else {
                            webView.goBack()
                        }
                    }
                    // Back is reported as handled even when the fragment is not initialized and
                    // nothing moved.
                    true
                } else {
                    // The last record is never popped, so the bottom page stays on screen.
                    if (backStack.size > 1) {
                        popFragment()
                        true
                    } else false
                }
            }
        return false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() { }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        val runnable = {
            for (action in pendingActions) action.run()
            pendingActions.clear()
        }
        // Queued actions touch views, so they are posted to the UI handler when ON_START arrives
        // off the main thread.
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            ActivityTracker.uiHandler.post(ActionRunnable(runnable))
        } else runnable()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        currentRecord()?.fragment?.onActive()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        currentRecord()?.fragment?.onInactive()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() { }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        val pages = ArrayList<BannerPageCallbacks>()
        // Views are copied out first so that detaching them does not change the map while it is
        // being iterated.
        for (key in fragmentViewMap.keys) {
            fragmentViewMap[key]?.let {
                pages.add(it)
            }
        }

        pages.forEach {
            it.parentView?.removeView(it)
        }

        pages.clear()
        pendingActions.clear()
        backStack.clear()
        fragmentViewMap.clear()
    }

    /**
     * Defines a listener interface to observe state changes of a [StackingListener].
     */
    interface StackObserver {
        /**
         * Called when BackStackRecord pushed into the backStack
         *
         * @param lastRecord Added BackStackRecord instance into the backStack
         * @param count  1-based count of the current back stack height.
         */
        fun onPushed(lastRecord: BackStackRecord, count: Int)

        /**
         * Called when a BackStackRecord popped from the backStack
         *
         * @param lastRecord Removed BackStackRecord instance from the backStack
         * @param count  1-based count of the current back stack height.
         */
        fun onPopped(lastRecord: BackStackRecord, count: Int)
    }

    fun currentRecord(): BackStackRecord? {
        return if (backStack.isEmpty()) null else backStack.peek()
    }

    fun addObserver(observer: StackObserver) {
        observers.add(observer)
    }

    /**
     * Pushes fragment with _tag_ into the backStack.
     *
     */
    fun pushFragment(transaction: (StackingTransaction) -> Unit) {

        // Pops the top of backStack to onPause if it is needed.
        val runnable = Runnable { // Push into the backStack & call StackObserver.onPushed
            val stackingTransaction = StackingTransaction(this)
            transaction(stackingTransaction)
            // Transaction callbacks run before the record is pushed, so they still see the
            // previous top as currentRecord.
            for (callback in stackingTransaction.callbacks)  callback()
            stackingTransaction.callbacks.clear()
            stackingTransaction.view?.getTagName()?.let {
                // Views with a null or empty tag name are not registered in fragmentViewMap and so
                // are not detached on destroy.
                if (it.isNotEmpty()) fragmentViewMap[it] = stackingTransaction.view as BannerPageCallbacks
            }
            stackingTransaction.record?.let{r->
                currentRecord()?.fragment?.let {
                    it.onInactive()
                    it.viewPagerCallback?.onVisibilityChanged(false)
                    it.setVisibility(View.GONE)
                }

                backStack.push(r)
                val pageCount = backStack.size
                for (listener in observers) listener.onPushed(r, pageCount)
            }
            // The transaction drops its view reference once the push is done.
            stackingTransaction.view = null
        }

        // Executes at once if it is in the proper lifecycle state. Else it is pushed into the pending action stack.
        // At STARTED or later the push runs at once on the calling thread; otherwise it waits in
        // pendingActions.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            runnable.run()
        } else {
            pendingActions.push(runnable)
        }
    }


    /**
     * Pops a fragment from the backStack and shows the next one.
     */
    fun popFragment() {
        if (backStack.size != 0) {
            val runnable = {
                synchronized(this) {
                    // The size is checked again here because a posted pop can run after the stack
                    // has already changed.
                    if (!backStack.isEmpty()) {
                        val top = backStack.peek().fragment
                        // A record without a fragment is left on the stack, and nothing further
                        // happens.
                        if (top != null) {
                            val poppedRecord = backStack.pop()
                                // The view was stored under its tag name, which is the record's tag.
                                poppedRecord.tag?.let { fragmentViewMap.remove(it) }
                                top.parentView?.removeView(top)

                                val pageCount = backStack.size
                                for (listener in observers) listener.onPopped(poppedRecord, pageCount)

                                val resume = currentRecord()?.fragment
                                if (resume != null) {
                                    resume.onActive()
                                    resume.viewPagerCallback?.onVisibilityChanged(true)
                                    resume.setVisibility(View.VISIBLE)
                                }
                        }
                    }
                }
            }

            if(Thread.currentThread() != Looper.getMainLooper().thread) ActivityTracker.uiHandler.post(ActionRunnable(runnable)) else runnable()
        }
    }

    class StackingTransaction(val listener: StackingListener){
        var record: BackStackRecord? = null
        var view: BannerPageCallbacks? = null
        val callbacks = ArrayList<() -> Unit>()
    }

    /**
     * A back stack entry holding a tag and its page view.
     */
    class BackStackRecord internal constructor(var tag: String?, var fragment: BannerPageCallbacks?) {
        override fun toString(): String {
            return "BackStackRecord $tag"
        }
    }

}
