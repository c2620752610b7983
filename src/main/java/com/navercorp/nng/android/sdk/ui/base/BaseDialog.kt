/*
 * A dialog base class that is its own lifecycle owner: window attach and detach, focus gain,
 * dismissal and the ON_RESUME/ON_PAUSE handlers move its LifecycleRegistry through CREATED,
 * STARTED, RESUMED and back. It keeps both the current activity's window and its own window in
 * immersive full-screen mode, relaxing that only through applySystemUi. onCreate wires a
 * KeyboardDetector to the decor root view so subclasses receive onKeyboardChanged. Back presses go
 * first to a ViewStackManager that is bound to this dialog's registry.
 */
package com.navercorp.nng.android.sdk.ui.base

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.AndroidRuntimeException
import android.view.View
import android.view.Window
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.OnLifecycleEvent
import app.popup.ActivityTracker
import app.screen.KeyboardDetector
import app.screen.ScreenInfo

abstract class BaseDialog(context: Context, val parentLifecycle: Lifecycle, themeResId: Int) :
    Dialog(context, themeResId), LifecycleOwner, LifecycleObserver, ViewStackManager.StackObserver,
    KeyboardDetector.KeyboardCallback {
    /**
     * Returned by getLifecycle and handed to the ViewStackManager, so stack entries follow this
     * dialog's state rather than the activity's.
     */
    val lifecycleRegistry = LifecycleRegistry(this)
    val keyboardDetector: KeyboardDetector
    var viewStackManager: ViewStackManager

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    /**
     * true uses a set without HIDE_NAVIGATION or IMMERSIVE_STICKY, so the navigation bar can show
     * while content stays laid out full screen; false restores IMMERSIVE_FLAGS.
     */
    fun applySystemUi(isOpen: Boolean) {
        if (isOpen) {
            var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            }
            // With no tracked activity the method returns before touching either window, so the
            // two windows always change together.
            val activity = ActivityTracker.currentActivity ?: return
            activity.window.decorView.systemUiVisibility = flags
            (window ?: throw NullPointerException()).decorView.systemUiVisibility = flags
            return
        }
        val activity = ActivityTracker.currentActivity ?: return
        activity.window.decorView.systemUiVisibility = IMMERSIVE_FLAGS
        (window ?: throw NullPointerException()).decorView.systemUiVisibility = IMMERSIVE_FLAGS
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestFeature must come before any content is set, which is why it runs ahead of
        // super.onCreate and a subclass's setContentView.
        try {
            (window ?: throw NullPointerException()).requestFeature(Window.FEATURE_NO_TITLE)
        } catch (e: AndroidRuntimeException) {
            // The window may no longer accept feature requests; keep it as it is.
        }
        super.onCreate(savedInstanceState)
        // Only reaches CREATED here; ON_START waits for onAttachedToWindow.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        val view = (window ?: throw NullPointerException()).decorView.rootView
        // The root view and display size are set before the layout listener is added, so the first
        // layout pass already has both.
        keyboardDetector.rootView = view
        keyboardDetector.windowSize = ScreenInfo.instance?.displaySize
        view.viewTreeObserver.addOnGlobalLayoutListener(keyboardDetector.layoutListener)
        keyboardDetector.listener = this
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onDelegateResume() {
        // A resume arriving before the window is attached would jump the registry past STARTED, so
        // it is ignored until ON_START has happened.
        if (lifecycleRegistry.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
            ActivityTracker.currentActivity?.window?.decorView?.systemUiVisibility = IMMERSIVE_FLAGS
            (window ?: throw NullPointerException()).decorView.systemUiVisibility = IMMERSIVE_FLAGS
        }
    }

    fun dpToPx(dp: Float): Int {
        // Rounds to the nearest pixel, e.g. 10dp at density 2.75 gives 27.5 + 0.5, truncated to
        // 28.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after super.dismiss, so lifecycle observers see ON_DESTROY only once the dialog has
        // been dismissed.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Resumes at once only when the parent is already resumed; otherwise a later
        // onDelegateResume does it.
        if (parentLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }
    }

    override fun onBackPressed() {
        // goBack returning false means the stack had nothing to pop, so the default dialog back
        // handling runs.
        if (!viewStackManager.goBack()) {
            super.onBackPressed()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onDelegatePause() {
        // Only a resumed registry is paused, so a pause before attachment leaves the state
        // unchanged.
        if (lifecycleRegistry.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pauses first when the parent is still resumed, so the registry steps down RESUMED,
        // STARTED, CREATED on detach.
        if (parentLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Regaining focus resumes the registry, if it is started, and re-applies
            // IMMERSIVE_FLAGS to both windows.
            onDelegateResume()
        }
    }

    /**
     * Runs after the property initializers, so lifecycleRegistry already exists when the
     * ViewStackManager is built on it.
     */
    init {
        keyboardDetector = KeyboardDetector()
        viewStackManager = ViewStackManager(lifecycleRegistry)
        viewStackManager.addObserver(this)
    }

    companion object {
        /** Hides the status and navigation bars, lays the content out under them, and keeps them hidden. */
        const val IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
