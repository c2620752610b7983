package app.banner.pager

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Base fragment-like component that drives its own lifecycle
 * from window attach and detach.
 *
 * Order on attach: onStateReady → createView → onViewReady → onLayoutReady
 */
abstract class BannerPageCallbacks : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** Interface for pager scroll, selection, and item change callbacks */
    interface PageChangeListener {
        fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
        fun onPageSelected(position: Int)
        fun onItemChanged(index: Int, max: Int)
        fun onVisibilityChanged(visible: Boolean)
        fun onScrollStateChanged(state: Int)
    }

    var viewPagerCallback: PageChangeListener? = null
    var pendingData: Any? = null
    private val bundleKey = "bundle_super"
    var savedInstanceState: Bundle? = null
    var parentView: ViewGroup? = null
    var attached = false
    var arguments: Bundle? = null

    /** Inflate or construct the child view. Return null to prevent onViewReady/onLayoutReady. */
    abstract fun createView(inflater: LayoutInflater): View?

    /** Called when attached, with the saved state. */
    abstract fun onStateReady(savedInstanceState: Bundle?)

    /** Called with the view returned by createView. */
    open fun onViewReady(view: View?, savedInstanceState: Bundle?) {}

    /** Receives data passed while attached, or data held until attachment */
    abstract fun applyPendingData(data: Any?)

    /** Called when the view is detached from window */
    open fun onDetach() {}

    /** Called after onViewReady */
    open fun onLayoutReady() {}

    open fun onActive() {}

    open fun onInactive() {}

    /** Called on detach, after onDetach */
    open fun releaseResources() {}

    open fun needsRefresh(): Boolean = false

    /** Returns tag name identifying this view in the stack */
    open fun getTagName(): String = ""

    /**
     * attached is set before the callbacks, so pendingData set by callers during them would not be
     * held. createView runs on every attach, so re-attaching builds the view again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        onStateReady(savedInstanceState)
        val view = createView(LayoutInflater.from(context))
        if (view != null) {
            onViewReady(view, savedInstanceState)
            onLayoutReady()
        }
        // Held data is applied once, after view setup, and then cleared.
        val pending = pendingData
        if (pending != null) {
            applyPendingData(pending)
            pendingData = null
        }
    }

    /**
     * Reports this class's own flag, not the platform's attach state.
     */
    override fun isAttachedToWindow(): Boolean = attached

    /**
     * The flag is cleared before onDetach and releaseResources. savedInstanceState is kept for the
     * next attach.
     */
    override fun onDetachedFromWindow() {
        attached = false
        onDetach()
        releaseResources()
        parentView = null
        arguments = null
        super.onDetachedFromWindow()
    }

    /**
     * Measurement is skipped while the flag is false.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isAttachedToWindow()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

   override fun dispatchWindowFocusChanged(hasFocus: Boolean) {
       super.dispatchWindowFocusChanged(hasFocus)
   }

   /** Returns the deepest focused view in this view hierarchy */
   fun getDeepestFocusedChild(): View? {
       // Follows the focusedChild chain downward. Returns null when nothing in the chain is
       // focused.
       var target: View? = this
       while (target != null) {
           if (target.isFocused) return target
           target = if (target is ViewGroup) target.focusedChild else null
       }
       return null
   }

   /**
    * A Bundle is kept as savedInstanceState for onStateReady. The view state nested under
    * bundleKey is restored when present, else the Bundle itself is passed on.
    */
   override fun onRestoreInstanceState(state: Parcelable?) {
       if (state !is Bundle) {
           super.onRestoreInstanceState(state)
           return
      }
      savedInstanceState = state
      val parcel = state.getParcelable<Parcelable>(bundleKey)
      if (parcel != null) {
          super.onRestoreInstanceState(parcel)
          return
      }
      super.onRestoreInstanceState(state)
   }

    /**
     * Wraps the view state in a Bundle under bundleKey, the form onRestoreInstanceState unwraps.
     * It is also stored so a later attach sees it.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val saved = Bundle()
        savedInstanceState = saved
        val parcel = super.onSaveInstanceState()
        savedInstanceState!!.putParcelable(bundleKey, parcel)
        return savedInstanceState
    }
}
