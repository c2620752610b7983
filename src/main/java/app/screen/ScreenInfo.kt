/*
 * Holds a context, display size and orientation flags, shared through a settable companion
 * instance.
 */
package app.screen

import android.content.Context
import android.graphics.Point

class ScreenInfo(val context : Context)
{
	lateinit var displaySize : Point
	var enabled = true
	var landscape = false
	val isPortrait : Boolean
		get() = !landscape
	
	companion object
	{
		var instance : ScreenInfo? = null
	}
	
}
