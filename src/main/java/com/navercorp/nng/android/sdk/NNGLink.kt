/*
 * Provides the SDK's static entry points. initModule registers the NNG client in SessionInfo and
 * publishes a shared ScreenInfo with orientation and display size. It then applies NNGConfig's API
 * mode, enables logging and WebView debugging only for DEBUG builds, and logs an init analytics
 * event. startHome and startSorry first record the given activity as current. startHome then posts
 * a popup action to the main thread. startSorry requests sorry banners asynchronously for the NNG
 * client registered by initModule, so it relies on initModule having run.
 */
package com.navercorp.nng.android.sdk

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsLogger
import app.api.error.ApiExceptionHandler
import app.net.api.ApiModeManager
import app.net.api.ServiceFactory
import app.net.api.option.ApiOptions
import app.popup.ActivityTracker
import app.popup.BannerUrlCallback
import app.popup.PopupShowAction
import app.popup.ShowUrlAction
import app.screen.ScreenInfo
import app.screen.log.Logger
import app.session.SessionInfo
import app.session.service.NngServiceType
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.view.WindowManager
import android.webkit.WebView
import com.navercorp.nng.android.sdk.api.service.nng.NNGBannerService
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

class NNGLink {
    companion object {
        private val logger = Logger.create("NNGLink")

        @JvmStatic
        fun checkInitialized(): Boolean {
            return SessionInfo.isInitialized()
        }

        @JvmStatic
        val sdkVersionName: String
            get() = NNGConfig.versionName


        @JvmStatic
        @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
        fun initModule(context: Activity,
                       platformId: String,
                       clientId: String,
                       clientSecret: String) {

            // basic. default ui handler.
            ActivityTracker.uiHandler = Handler(Looper.getMainLooper())

            // create auth info
            SessionInfo.setActivity(context)
            SessionInfo.registerClient(NngServiceType.NNG, platformId, clientId, clientSecret)
            SessionInfo.updateInitialized(true)

            // screen info.
            val application = context.application
            val screenInfo = ScreenInfo(application)

            // application landscape
            val isLandscape = application.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            screenInfo.landscape = isLandscape

            var screenSize: Point? = null
            // If the WindowManager lookup fails, the outer catch leaves the size null. If only
            // getSize fails, the inner catch keeps a Point of 0,0.
            try {
                @Suppress("DEPRECATION")
                val defaultDisplay = (application.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                screenSize = Point()
                try {
                    defaultDisplay.getSize(screenSize)
                } catch (e: Exception) {
                    // keep the empty point; it falls back to the default size below
                }
            } catch (e: Exception) {
                screenSize = null
            }

            // Both failure paths land here. For example, a failed getSize leaves x = 0, which is
            // below 100, so a portrait screen gets 480x800 and a landscape one gets 800x480.
            if (screenSize == null || screenSize.x < 100) {
                screenSize = if (isLandscape) {
                    Point(800, 480)
                } else {
                    Point(480, 800)
                }
            }

            screenInfo.displaySize = screenSize

            // The instance is published only after displaySize has been filled in.
            ScreenInfo.instance = screenInfo

            // api mode manager.
            ApiModeManager.getInstance().applyApiMode(NNGConfig.apiMode)

            // apply logger interface.
            Logger.enabled.set(NNGConfig.buildType == NNGConfig.BuildType.DEBUG)

            // tracking
            AnalyticsLogger.log(
                AnalyticsEvent.INIT_TRACKING,
                Pair("lounge_id", SessionInfo.getClientRegistry().getSession().getLoungeId())
            )

            // setWebContentsDebuggingEnabled exists only from KitKat onward, hence the version
            // guard. The call is posted to the main thread.
            ActivityTracker.runOnMainThread {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(NNGConfig.buildType == NNGConfig.BuildType.DEBUG)
                }
            }

            logger.debug("initialized success : ApiMode(${NNGConfig.apiMode}),buildType(${NNGConfig.buildType})")

        }

        @JvmStatic
        fun startHome(context: Activity) {
            ActivityTracker.currentActivity = context
            // The current activity is set before the popup action is queued, so the action runs
            // against this activity.
            ActivityTracker.runOnMainThread(PopupShowAction(context))
            logger.debug("call starthome")
        }

        @JvmStatic
        fun startSorry(context: Activity) {
            // The popup's web page reads the tracked activity (links, script dialogs, uploads).
            ActivityTracker.currentActivity = context
            // The task does not show anything until BannerUrlCallback hands it the banner result.
            val task = ShowUrlAction(context)
            val platform = NngServiceType.NNG
            // The banner request is asynchronous; BannerUrlCallback passes the result to the sorry
            // task.
            ServiceFactory.getInstance()
                .createService(NNGBannerService::class.java, ApiOptions.DEFAULT)
                .getSorryBanners(SessionInfo.getClientRegistry().getClient(platform).getLoungeId())
                .enqueue(BannerUrlCallback(task), ApiExceptionHandler())
            logger.debug("call startSorry")
        }
    }
}
