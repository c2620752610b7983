/*
 * Checks what NNGLink.initModule sets up in a fresh process: the initialized flag, the SDK
 * version, and the session's context and lounge id. It also checks screen info, API mode and
 * logging, and that an INIT log reaches the stub server. initModule() starts the stub server,
 * builds an activity, configures DEV mode with a DEBUG build and then initializes the SDK.
 * NAME_ASCENDING ordering makes the test starting with "a" run first, which its opening "not
 * initialized" check relies on. The second test runs on a tiny landscape screen to reach the
 * fallback display size.
 */
package com.navercorp.nng.android.sdk

import android.app.Activity
import app.net.api.ApiModeManager
import app.screen.ScreenInfo
import app.screen.log.Logger
import app.session.SessionInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sdk.awaitMain
import stub.StubServer

// Each test class runs in a new JVM, so the first test sees the SDK as a new app process does.
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class InitModuleTest {
    private fun initModule(): Activity {
        StubServer.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Configuration is set before initModule, which the assertions below expect to have taken
        // DEV mode from it.
        NNGConfig.configurate(object : NNGConfig.BuildConfigWrapper {
            override fun getApiMode() = NNGConfig.ApiMode.DEV
            override fun getBuildType() = NNGConfig.BuildType.DEBUG
        })
        NNGLink.initModule(activity, "example_lounge", "example-client", "example-secret")
        return activity
    }

    @Test
    fun aNewProcessIsInitializedOnlyByInitModule() {
        // This holds only because the test sorts first and nothing earlier in this JVM has called
        // initModule.
        assertFalse(NNGLink.checkInitialized())

        val activity = initModule()

        assertTrue(NNGLink.checkInitialized())
        assertEquals("1.0.3", NNGLink.sdkVersionName)
        assertSame(activity.applicationContext, SessionInfo.getContext())
        assertEquals("example_lounge", SessionInfo.getClientRegistry().getSession().getLoungeId())
        val screen = ScreenInfo.instance!!
        assertFalse(screen.landscape)
        // In portrait on a normal screen, the width stored in the screen info is the activity's
        // own display width, unchanged.
        assertEquals(activity.resources.displayMetrics.widthPixels, screen.displaySize.x)
        assertEquals(NNGConfig.ApiMode.DEV, ApiModeManager.getInstance().apiMode)
        assertTrue(Logger.enabled.get())
        // DEV sends the log straight to the log service, under the mode's path
        awaitMain("the INIT log") {
            StubServer.receivedLogs.any {
                val log = it.getAsJsonArray("logs")[0].asJsonObject
                log["event_name"].asString == "init" && log.getAsJsonObject("extra")["lounge_id"].asString == "example_lounge"
            }
        }
        assertTrue("POST /v1/logs/test" in StubServer.requests)
    }

    @Test
    @Config(qualifiers = "w60dp-h90dp-land")
    fun theFallbackScreenSizeIs800x480UnderAWidthOf100Pixels() {
        initModule()

        val screen = ScreenInfo.instance!!
        assertTrue(screen.landscape)
        assertEquals(800, screen.displaySize.x)
        assertEquals(480, screen.displaySize.y)
    }
}
