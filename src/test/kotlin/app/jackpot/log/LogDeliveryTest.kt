/*
 * Robolectric tests of how AnalyticsLogger's home-banner logs reach StubServer. Outside REAL mode
 * a log is posted directly, and a failed post keeps it in the GaltaLinStore database until
 * GaltaLinSender.sendCollectedLogs delivers it. In REAL mode logs wait in the database and go back
 * to ready when the send fails. Before each test the store singleton is cleared by reflection and
 * the SDK's init log is awaited, so every test starts from the same point. After each test
 * StubServer is started again, because one test stops it.
 */
package app.jackpot.log

import android.util.Pair
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsLogger
import app.galtalin.db.GaltaLinDbHelper
import app.galtalin.db.GaltaLinStore
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.navercorp.nng.android.sdk.NNGConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import sdk.awaitMain
import sdk.hostActivity
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class LogDeliveryTest {
    @Before
    fun initialise() {
        // the store keeps the context it was made with, and each test has a new application
        GaltaLinStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Counts what was received so far, so only this test's init log is waited for, not one
        // left by an earlier test.
        val before = StubServer.receivedLogs.size
        hostActivity()
        // the SDK's own init log is sent first, in DEV: no test may change the mode or the server under it
        awaitMain("the init log") {
            StubServer.receivedLogs.drop(before).any { it.getAsJsonArray("logs")[0].asJsonObject["event_name"].asString == "init" }
        }
    }

    @After
    fun restartTheStandIn() = StubServer.start()

    /**
     * A row counts as kept when it starts with STATUS_READY and a space, as rows formats it, and
     * its JSON text holds "feed_id":<id> with no space.
     */
    private fun isKept(row: String, feedId: Long) = row.startsWith(GaltaLinStore.STATUS_READY + " ") && "\"feed_id\":$feedId" in row

    /**
     * Every log here is a HOME_BANNER event for example_lounge with the given feed_id; more adds
     * further extra pairs.
     */
    private fun log(feedId: Long, vararg more: Pair<String, *>) =
        AnalyticsLogger.log(AnalyticsEvent.HOME_BANNER, Pair("lounge_id", "example_lounge"), Pair("feed_id", feedId), *more)

    private fun extra(log: JsonElement) = log.asJsonObject.getAsJsonObject("extra")

    /**
     * The first received body with any entry whose extra has this feed_id, or null. Entries
     * without feed_id yield null and never match.
     */
    private fun received(feedId: Long): JsonObject? = StubServer.receivedLogs.firstOrNull { body ->
        body.getAsJsonArray("logs").any { extra(it)["feed_id"]?.asLong == feedId }
    }

    // "<status> <log>" for each stored log
    private fun rows(): List<String> {
        val store = GaltaLinStore.getInstance()
        // The query runs under the store's lock, so it cannot interleave with the store's own
        // reads and writes.
        synchronized(store.lock) {
            val db = store.dbHelper.readableDatabase
            val rows = db.query(GaltaLinDbHelper.TABLE_NAME, arrayOf("status", "log"), null, null, null, null, null).use { cursor ->
                generateSequence { if (cursor.moveToNext()) cursor.getString(0) + " " + cursor.getString(1) else null }.toList()
            }
            db.close()
            return rows
        }
    }

    @Test
    fun outsideRealModeALogGoesStraightToTheLogService() {
        log(7)

        awaitMain("the log") { received(7) != null }
        val common = received(7)!!.getAsJsonObject("common")
        assertEquals("nng", common["service_id"].asString)
        assertEquals("__UNKNOWN__", common["user_key"].asString)
        assertEquals(NNGConfig.versionName, common["app_ver"].asString)
        // The direct path posts to the test endpoint and stores nothing.
        assertTrue("POST /v1/logs/test" in StubServer.requests)
        assertTrue(rows().isEmpty())
    }

    @Test
    fun aFailedDirectSendKeepsTheLogUntilACollectedSendDeliversIt() {
        // With the server stopped the direct send fails, so the log must end up stored as ready.
        StubServer.stop()
        log(8, Pair("offset", -2.5))
        awaitMain("the kept log") { rows().any { isKept(it, 8) } }

        StubServer.start()
        // Sends every stored log. The rows are deleted only after the server has taken them.
        GaltaLinSender.sendCollectedLogs()

        awaitMain("the collected log") { received(8) != null }
        // the stored log is read back with its values as they were
        val kept = received(8)!!.getAsJsonArray("logs").map { extra(it) }.first { it["feed_id"]?.asLong == 8L }
        // -2.5 comes back as the same double, so storing and re-reading the JSON kept its value
        // and sign.
        assertEquals(-2.5, kept["offset"].asDouble, 0.0)
        awaitMain("the sent rows deleted") { rows().isEmpty() }
    }

    @Test
    fun inRealModeLogsWaitInTheDatabaseAndGoBackToReadyWhenTheServerCannotBeReached() {
        // An empty wrapper leaves every build setting at its default, which the next line shows to
        // be REAL mode.
        NNGConfig.configurate(object : NNGConfig.BuildConfigWrapper {})
        assertEquals(NNGConfig.ApiMode.REAL, NNGConfig.apiMode)
        log(9)
        awaitMain("the stored log") { rows().isNotEmpty() }

        // the REAL host is not reachable from here: the send fails, its error shows, the rows are ready again
        awaitMain("a failed collected send") {
            // Each poll either sees a toast from a failed send or starts another collected send
            // and keeps waiting.
            ShadowToast.shownToastCount() > 0 || run { GaltaLinSender.sendCollectedLogs(); false }
        }
        // After the failure the single row is ready again with feed 9, and StubServer never
        // received that log.
        awaitMain("the log ready again") { rows().size == 1 && isKept(rows()[0], 9) }
        assertNull(received(9))
    }
}
