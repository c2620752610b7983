package app.popup

import android.app.Activity
import android.app.Dialog
import android.app.FragmentManager
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import app.banner.pager.BannerPageCallbacks
import app.banner.pager.ContentAttachAction
import app.banner.pager.FullscreenCallback
import app.banner.pager.LifecycleFragment
import app.banner.pager.TagRegistrar
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import com.navercorp.nng.android.sdk.ui.base.PopupFrame
import java.lang.ref.WeakReference

/**
 * Holds a single shared popup frame; popupFrame stays null until show builds one and returns to
 * null on dismiss.
 */
object ActivityTracker {

    object PopupHost {

        internal lateinit var fragmentManager: FragmentManager


        internal val popupFactory = PopupFactory()

        class PopupFactory {

            // Each call repoints PopupHost.fragmentManager at this activity, so later lookups use
            // the latest activity passed in.
            fun createPopupFrame(activity: Activity): PopupFrame {
                // 현재 액티비티의 FragmentManager 이용
                PopupHost.fragmentManager = activity.fragmentManager
                val parentWindow = activity.window

                // Parent 윈도우에 FLAG_HARDWARE_ACCELERATED 설정
                val isHardwareAcceleratedFlagSet =
                    parentWindow.attributes.flags and WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED != 0
                // The flag state is captured before changing it; the dismiss listener reads it so
                // it only clears a flag this method added.
                if (!isHardwareAcceleratedFlagSet) {
                    activity.window
                        .setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
                }

                // LifecycleFragment 생성
                val lifecycleFragment = LifecycleFragment()

                // PopupFrame 생성
                val observer = PopupFrame(
                    activity,
                    lifecycleFragment.registry,
                    R.style.Theme_NNG_Android_Translucent)

                lifecycleFragment.apply {
                    // LifecycleFragment의 상태가 변화할 때 Observer도 상태 업데이트
                    registry.addObserver(observer)
                    // LifecycleFragment의 생명 주기 이벤트 전달 대상에 추가
                    observers.add(observer)
                    // This reads PopupHost.fragmentManager, which was just set above. The dismiss
                    // listener looks the fragment up again by this tag, and
                    // commitAllowingStateLoss avoids an exception when the activity state is
                    // already saved.
                    this@PopupFactory.fragmentManager.beginTransaction()
                        .add(this, LifecycleFragment.LIFECYCLE_FRAGMENT_TAG)
                        .hide(this)
                        .commitAllowingStateLoss()
                }

                // Dialog 기본 설정
                observer.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // If the dialog has no window, none of these settings apply.
                observer.window?.run {
                    // 배경색 투명으로 변경
                    setBackgroundDrawable(null)
                    setTitle(null)
                    attributes.verticalMargin = 0f
                    setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                    // 포커스를 받지 않도록 설정
                    setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

                    decorView.systemUiVisibility =
                        // hideNavigationBar 와 동일
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                // decorView 의 layout 이 stable 상태로 유지하도록
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                // StatusBar, NavigationBar 영역으로까지 레이아웃 확장
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                // hideStatusBar 와 동일
                                View.SYSTEM_UI_FLAG_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                // 사용자 interaction 으로 나타난 bar 가 다시 숨겨지도록
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }

                // Dialog 종료 시 Content 제거
                observer.setOnDismissListener {

                    // Dialog content 영역에 배치되어 있는 모든 View 해제
                    (ActivityTracker.popupFrame?.contentView as ViewGroup).apply {
                        // Clearing the content means a later frame starts with no leftover pages.
                        this.removeAllViews()
                    }

                    // viewStack 상태를 감지하기 위한 lifecycle observer 해제
                    val viewStackManager = ActivityTracker.popupFrame?.viewStackManager
                    // show registers this observer again the next time the dialog opens.
                    viewStackManager?.run {
                        lifecycle.removeObserver(viewStackManager)
                    }

                    // 부모 activity의 FragmentManager에 등록한 lifecycleFragment를 제거
                    val fragment = fragmentManager.findFragmentByTag(LifecycleFragment.LIFECYCLE_FRAGMENT_TAG)
                    // The fragment is removed only if the tag still resolves to a
                    // LifecycleFragment and a frame still exists.
                    if (fragment is LifecycleFragment && ActivityTracker.popupFrame is PopupFrame) {
                        fragmentManager.beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss()
                    }

                    // FLAG_HARDWARE_ACCELERATED 설정을 *추가*한 상태였을 때만 제거합니다.
                    if (!isHardwareAcceleratedFlagSet) {
                        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
                    }

                    // The next show then builds a new frame against the activity it is given.
                    ActivityTracker.popupFrame = null
                }

                return observer
            }

            // Builds the frame on first use and pushes a page whose builder runs with the frame as
            // the Dialog receiver.
            fun show(
                context: Activity,
                data: Any?,
                body: Dialog.() -> BannerPageCallbacks) {

                if (ActivityTracker.popupFrame == null) {
                    ActivityTracker.popupFrame = createPopupFrame(context)
                }

                ActivityTracker.popupFrame?.run {

                    // Popup Fragment 표시를 위한 Fragment Stack 처리 담당
                    viewStackManager.pushFragment {

                        val callback = body()

                        // Null data delivers nothing. An attached page gets the data now;
                        // otherwise it is kept as pendingData.
                        if (data != null) {
                            if (callback.attached) {
                                callback.applyPendingData(data)
                            } else {
                                // 아직 attach 되지 않은 경우 데이터를 보관
                                callback.pendingData = data
                            }
                        }

                        if (callback is WebViewFragment) callback.pageFinishedListener = this@run

                        callback.viewPagerCallback = indicator

                        // The content attach action is queued before tag registration.
                        it.callbacks.add(ContentAttachAction(it, callback, contentView as ViewGroup))
                        it.callbacks.add(TagRegistrar(it, callback.getTagName()))
                    }

                    // viewStack 상태를 감지하기 위한 lifecycle observer 등록
                    if(!isShowing) {
                        // The observer is added only when the dialog is not already showing;
                        // dismiss removes it.
                        viewStackManager.run {
                            lifecycle.addObserver(viewStackManager)
                        }

                        // 포커스를 받지 않은 상태로 show 한 뒤 플래그 해제
                        window?.apply {
                            // The window is non-focusable while show() adds it, then becomes
                            // focusable so the popup can take input.
                            setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                            this@run.show()
                            clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                        }
                    }

                }
            }

            // This throws before the first createPopupFrame, because the lateinit property is
            // still unset.
            val fragmentManager: FragmentManager
                get() = ActivityTracker.PopupHost.fragmentManager
        } // End of Popup Factory.
    } // End of Popup Host.

    var popupVisible: Boolean = false

    /**
     * This is lateinit, so it must be assigned before it is read.
     */
    lateinit var uiHandler: Handler

    /** Posts the action to the main thread through uiHandler. */
    fun runOnMainThread(action: () -> Any?) {
        uiHandler.post(ActionRunnable(action))
    }

    var currentActivity: Activity? = null

    var popupContainer: ViewGroup? = null;

    /**
     * The weak reference does not keep the callback alive.
     */
    var observerRef: WeakReference<FullscreenCallback>? = null

    var popupFrame: PopupFrame? = null
}
