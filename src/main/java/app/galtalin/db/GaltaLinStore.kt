/*
 * Every method takes the shared lock and opens, uses and closes the writable database, so
 * concurrent calls run one after another; the single instance is built lazily from the session
 * context.
 */
package app.galtalin.db

import android.content.ContentValues
import android.content.Context
import app.screen.log.Logger
import app.session.SessionInfo
import com.google.gson.reflect.TypeToken
import com.navercorp.nng.android.sdk.api.settings.GsonSingleton

/**
 * The stored logs. A row is ready ("0") until a collected send takes it ("1", sending); it is
 * deleted once the send is answered, or made ready again when the send fails.
 */
class GaltaLinStore private constructor(context: Context) {
    val lock = Any()
    val dbHelper = GaltaLinDbHelper(context)

    /** Marks the ready rows as sending and returns the logs of all sending rows. */
    fun selectSendingLogs(): ArrayList<Map<String, Any>> {
        val logs = ArrayList<Map<String, Any>>()
        synchronized(lock) {
            val db = dbHelper.writableDatabase
            // Rows still marked sending from an earlier unfinished cycle are returned again
            // together with the newly marked ones, ordered by _id, oldest first.
            db.update(GaltaLinDbHelper.TABLE_NAME, status(STATUS_SENDING), "status = ?", arrayOf(STATUS_READY))
            db.query(GaltaLinDbHelper.TABLE_NAME, arrayOf("log"), "status = ?", arrayOf(STATUS_SENDING), null, null, "_id").use { cursor ->
                while (cursor.moveToNext()) {
                    // Each row's log column holds JSON, parsed back into a map; Gson reads numbers
                    // in such a map as Double.
                    logs.add(GsonSingleton.gson.fromJson(cursor.getString(0), object : TypeToken<Map<String, Any>>() {}.type))
                }
            }
            db.close()
        }
        return logs
    }

    fun deleteSendingLogs() {
        synchronized(lock) {
            val db = dbHelper.writableDatabase
            db.delete(GaltaLinDbHelper.TABLE_NAME, "status = ?", arrayOf(STATUS_SENDING))
            db.close()
        }
    }

    fun updateStatusReady() {
        synchronized(lock) {
            val db = dbHelper.writableDatabase
            // Puts the sending rows back to ready, so the next selectSendingLogs picks them up
            // again.
            db.update(GaltaLinDbHelper.TABLE_NAME, status(STATUS_READY), "status = ?", arrayOf(STATUS_SENDING))
            db.close()
        }
    }

    private fun status(value: String) = ContentValues().apply { put("status", value) }

    companion object {
        const val STATUS_READY = "0"
        const val STATUS_SENDING = "1"
        private val LOGGER = Logger.create("GaltaLinStore")
        private var instance: GaltaLinStore? = null

        @Synchronized
        fun getInstance(): GaltaLinStore =
            instance ?: GaltaLinStore(SessionInfo.getContext()).also { instance = it }

        fun logError(msg: String) {
            LOGGER.warn(msg)
        }

        fun logDebug(msg: String) {
            LOGGER.debug(msg)
        }
    }
}
