/*
 * Opens the SQLite database that stores queued log rows in one table: id, JSON log text, status
 * and creation time. Any version change, upgrade or downgrade, drops the table and recreates it
 * empty, so rows still in the table are lost.
 */
package app.galtalin.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class GaltaLinDbHelper(context: Context) :
    SQLiteOpenHelper(
        context,
        DATABASE_NAME,
        null,
        DATABASE_VERSION
    ) {

    companion object {
        private const val DATABASE_NAME: String = "galtalin.db"
        private const val DATABASE_VERSION: Int = 1
        const val TABLE_NAME = "galtalin_table"
        private const val CREATE_TABLE = "CREATE TABLE $TABLE_NAME"
    }

    override fun onCreate(db: SQLiteDatabase) {
        // The column list is appended here to the CREATE_TABLE prefix.
        db.execSQL("$CREATE_TABLE (_id INTEGER PRIMARY KEY,log TEXT,status TEXT,create_at LONG)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }
}
