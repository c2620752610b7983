package com.navercorp.nng.android.sdk

import a.b.a.a.a.ActivityTracker
import a.b.a.a.a.BannerCallback
import a.b.a.a.a.ResponseHandler
import a.b.a.a.a.StartHomeTask
import a.b.a.a.a.StartSorryTask
import a.b.a.a.a.j.ServiceFactory
import a.b.a.a.a.j.n.ApiOptions
import a.b.a.a.a.j.o.ApiModeManager
import a.b.a.a.a.k.SessionInfo
import a.b.a.a.a.k.b.SdkPlatform
import a.b.a.a.a.m.AnalyticsEvent
import a.b.a.a.a.m.AnalyticsLogger
import a.b.a.a.a.o.ScreenInfo
import a.b.a.a.a.o.l.Logger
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
            ActivityTracker.setUiHandler(Handler(Looper.getMainLooper()))

            // create auth info
            SessionInfo.setActivity(context)
            // The client must be registered before the lounge id is read for tracking below.
            SessionInfo.registerClient(SdkPlatform.NNG, platformId, clientId, clientSecret)
            // From here checkInitialized reports true, even if a later step of this method throws.
            SessionInfo.updateInitialized(true)

            // screen info.
            val application = context.application
            val screenInfo = ScreenInfo(application);

            // application landscape
            val orientation = application.resources.configuration.orientation
            val isLandscape = application.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            screenInfo.landscape = isLandscape

            var screenSize: Point? = null
            try {
                @Suppress("DEPRECATION")
                val defaultDisplay = (application.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                screenSize = Point()
                try {
                    // If getSize throws, the point stays at 0,0, which the width check below
                    // replaces.
                    defaultDisplay.getSize(screenSize)
                } catch (e: Exception) {
                    // keep the empty point; it falls back to the default size below
                }
            } catch (e: Exception) {
                // Failing to reach the window service or the display also ends in the default
                // size.
                screenSize = null
            }

            // A display that failed, or reported a width under 100 pixels, gets a fixed 800x480 or
            // 480x800 size, chosen by orientation.
            if (screenSize == null || screenSize.x < 100) {
                screenSize = if (isLandscape) {
                    Point(800, 480)
                } else {
                    Point(480, 800)
                }
            }

            screenInfo.size = screenSize

            ScreenInfo.setInstance(screenInfo)

            // api mode manager.
            ApiModeManager.getInstance().applyApiMode(NNGConfig.apiMode)

            // apply logger interface.
            Logger.setDebug(NNGConfig.buildType == NNGConfig.BuildType.DEBUG)

            // tracking
            AnalyticsLogger.log(
                AnalyticsEvent.INIT_TRACKING,
                Pair("lounge_id", SessionInfo.getClientRegistry().getSession().getLoungeId())
            )

            // WebView debugging is set on the main thread through the handler installed at the top
            // of this method, so that handler must be set first.
            ActivityTracker.runOnMainThread {
                // setWebContentsDebuggingEnabled needs API 19 or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(NNGConfig.buildType == NNGConfig.BuildType.DEBUG)
                }
            }

            logger.info("initialized success : ApiMode(${NNGConfig.apiMode}),buildType(${NNGConfig.buildType})")

        }

        @JvmStatic
        fun startHome(context: Activity) {
            // The tracked activity is replaced before the home task is posted to the main thread.
            ActivityTracker.setActivity(context)
            ActivityTracker.runOnMainThread(StartHomeTask(context))
            logger.info("call starthome")
        }

        @JvmStatic
        fun startSorry(context: Activity) {
            val task = StartSorryTask(context)
            val platform = SdkPlatform.NNG
            // The banner request is asynchronous; BannerCallback passes the result to the sorry
            // task.
            ServiceFactory.getInstance()
                .create(NNGBannerService::class.java, ApiOptions.DEFAULT)
                .getSorryBanners(SessionInfo.getClientRegistry().getClient(platform).getLoungeId())
                .enqueue(BannerCallback(task), ResponseHandler())
            logger.info("call startSorry")
        }
    }
}
