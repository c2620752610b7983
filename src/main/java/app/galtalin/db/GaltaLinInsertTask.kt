package app.galtalin.db

import android.content.ContentValues
import android.os.AsyncTask

import com.navercorp.nng.android.sdk.api.settings.GsonSingleton

class GaltaLinInsertTask(val repository: GaltaLinStore, val logData: Map<*, *>) :
    AsyncTask<Void, Any?, Any?>() {

    /**
     * Runs off the main thread. It holds repository.lock for the whole open, insert and close
     * sequence, so other code that takes the same lock cannot touch the database at the same time.
     * The row is stored with STATUS_READY and the current time in milliseconds.
     */
    override fun doInBackground(vararg params: Void): Any? {

        synchronized(repository.lock) {
            val db = repository.dbHelper.writableDatabase
            val values = ContentValues()
            values.put("log", GsonSingleton.gson.toJson(logData))
            values.put("status", GaltaLinStore.STATUS_READY)
            values.put("create_at", System.currentTimeMillis())
            // SQLiteDatabase.insert returns the new row id, or -1 on failure.
            val result = db.insert(GaltaLinDbHelper.TABLE_NAME, null, values)
            if (result == -1L) {
                GaltaLinStore.logError("Ream DB Error from %s".format("insertLog"))
            }
            // Logged for both outcomes, with the map serialized a second time.
            GaltaLinStore.logDebug("jackpotdb insert data: result=${result}, log=${GsonSingleton.gson.toJson(logData)}")
            db.close()
        }

        // Nothing is returned; the task produces no result.
        return null
    }
}
