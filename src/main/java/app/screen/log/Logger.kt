/*
 * Wraps android.util.Log under one tag; debug output is gated by a flag shared by every Logger,
 * while warn and error always log.
 */
package app.screen.log

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

class Logger (val tag : String)
{
	companion object
	{
		val enabled = AtomicBoolean(false)

		fun create(tag : String) : Logger
		{
			return Logger(tag)
		}
	}
	
	fun debug (fmt : String?, vararg params : Any?)
	{
		if (enabled.get())
		{
			// With no params the text is not passed through String.format, so a stray % is printed
			// as is.
			var text = fmt ?: ""

			if (params.isNotEmpty())
			{
				text = String.format (text, *params)
			}

			// Long messages are written in chunks of 3000 characters
			if (text.length > 3000)
			{
				Log.d (tag, "--------------------------------------------------------------")

				while (true)
				{
					if (text.length > 3000)
					{
						val part = text.substring (0, 3000)
						Log.d (tag, part)
						text = text.substring (3000)
						continue
					}
					else
					{
						Log.d (tag, text)
						break
					}
				}

				Log.d (tag, "--------------------------------------------------------------")
			}
			else
			{
				Log.d (tag, text)
			}
		}
	}

	fun warn (fmt : String?, vararg params : Any?)
	{
		var result = fmt

		if (params.isNotEmpty() && result != null)
		{
			result = String.format (result, *params)
		}

		// A null fmt ends up as "[WARN] null".
		result = String.format ("[WARN] %s", result)
		Log.w (tag, result)
	}

	fun error (message : String?, exception : Throwable)
	{
		Log.e (tag, message, exception)
	}

	fun logError (exception : Throwable)
	{
		error (exception.message, exception)
	}
}
