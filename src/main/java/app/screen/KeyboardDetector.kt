/*
 * Infers soft keyboard visibility from global layout passes on rootView and reports changes to a
 * callback. Each pass compares the window height with the visible display frame, minus the status
 * bar. Any difference over 200px is stored in DevicePrefs under a key for the current orientation.
 * When visibility changes, the stored height for that orientation, or a fallback from
 * getDefaultKeyboardHeight, is subtracted from the larger side of ScreenInfo.instance's display
 * size and sent to listener. rootView must be set before a pass runs, and ScreenInfo.instance must
 * be set before the first reported change.
 */
package app.screen

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import app.device.prefs.DevicePrefs

class KeyboardDetector
{
	var rootView : View? = null
	var listener : KeyboardCallback? = null
	// Last visibility seen; it is updated on every pass even when no listener is set, so only
	// transitions are reported.
	var keyboardVisible = false
	var layoutPasses = 0
	// Null until the first layout pass; getDefaultKeyboardHeight falls back to fixed constants
	// while it is null.
	var windowSize : Point? = null

	interface KeyboardCallback
	{
		fun onKeyboardChanged(visible : Boolean, keyboardHeight: Int, statusBarHeight: Int)
	}

	val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener
	{
		override fun onGlobalLayout()
		{
			layoutPasses ++
			val view = rootView!!
			val display = (view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
			windowSize = Point()
			display.getSize(windowSize)
			
			val screenSize = Point()
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				display.getRealSize(screenSize)
			}

			val visibleView = Rect()
			view.getWindowVisibleDisplayFrame(visibleView)
			// E.g. a window height of 1920 and a visible frame 1000 tall give 920; with a 63px
			// status bar the difference below becomes 857, which is above 200.
			val keyboardHeight = windowSize!!.y - (visibleView.bottom - visibleView.top)
			val resourceId = view.resources.getIdentifier("status_bar_height", "dimen", "android")

			val statusBarHeight =
			if (resourceId > 0)
			{
				view.resources.getDimensionPixelSize (resourceId)
			}
			else 0

			val heightDifference = keyboardHeight - statusBarHeight

			// A shrink of the visible area by more than 200px is taken as an open keyboard
			var visible = false
			if (heightDifference > 200)
			{
				visible = true
				if (isLandscape())
				{
					val prefs = DevicePrefs()
					prefs.put (prefs.landscapeHeightKey, heightDifference)
				}
				else
				{
					val prefs = DevicePrefs()
					prefs.put (prefs.portraitHeightKey, heightDifference)
				}
			}

			if (listener != null && keyboardVisible != visible)
			{
				keyboardVisible = visible
				// Throws if ScreenInfo.instance has not been set; this is reached only on a
				// visibility change while a listener is present.
				val screenInfo = ScreenInfo.instance ?: throw IllegalStateException ("Not Initialized. Call CurrentScreen.initInstance() first")
				val maxDisplay = Math.max (screenInfo.displaySize.y, screenInfo.displaySize.x)
				val keyboardHeight =
					if (isLandscape())
					{
						var height = DevicePrefs().landscapeHeight

						if (height <= 0)
						{
							height = getDefaultKeyboardHeight()
						}

						height
					}
					else
					{	
						var height = DevicePrefs().portraitHeight

						if (height <= 0)
						{
							height = getDefaultKeyboardHeight()
						}

						height
					}

				// Height left above the keyboard: with a 1080x1920 display and a stored 857, this
				// is 1920 - 857 = 1063.
				val heightToUse = maxDisplay - keyboardHeight

				var reportedStatusBarHeight = 0

				// Status bar height is reported only on Lollipop (API 21) and up, otherwise 0.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					val resourceId = screenInfo.context.resources.getIdentifier ("status_bar_height", "dimen", "android")
					if (resourceId > 0)
					{
						reportedStatusBarHeight = screenInfo.context.resources.getDimensionPixelSize (resourceId)
					}
				}

				listener!!.onKeyboardChanged(visible, heightToUse, reportedStatusBarHeight)
			}

			keyboardVisible = visible
		}
	}

	fun isLandscape () : Boolean
	{
		val resources = rootView!!.resources
		val configuration = resources.configuration
		val orientation = configuration.orientation
		return orientation == Configuration.ORIENTATION_LANDSCAPE
	}

	// Half of the window's short side in landscape, of its long side in portrait
	fun getDefaultKeyboardHeight () : Int
	{
		val windowSize = windowSize

		return if (windowSize != null)
		{
			val keyboardHeight =
			if (isLandscape())
			{
				if (windowSize.x >= windowSize.y) windowSize.y else windowSize.x
			}
			else
			{
				if (windowSize.x <= windowSize.y) windowSize.y else windowSize.x
			}

			// E.g. a 1080x1920 window gives 960 in portrait, and a 1920x1080 window gives 540 in
			// landscape.
			keyboardHeight / 2
		}
		else
		{
			if (isLandscape()) 480 else 640
		}
	}
}
