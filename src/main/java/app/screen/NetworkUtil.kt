/*
 * Reports whether the active network is connected; having no active network counts as not
 * connected, and the session context must be set.
 */
package app.screen

import android.content.Context
import android.net.ConnectivityManager
import app.session.SessionInfo

object NetworkUtil {
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val manager = SessionInfo.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
