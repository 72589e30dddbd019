package db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Looper

// One database with the table work_data; a null name keeps it in memory.
class Database(context: Context, name: String?) : SQLiteOpenHelper(context, name, null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE work_data (id TEXT PRIMARY KEY)")
    }

    /**
     * With the version fixed at 1 this is not called; a schema change needs a higher version and
     * steps here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun openHelper() = this

    fun writableDatabase(): SQLiteDatabase = writableDatabase

    fun assertNotMainThread() {
        // Throws IllegalStateException on the main looper's thread.
        check(!Looper.getMainLooper().isCurrentThread) { "Cannot access the database on the main thread" }
    }

    // No suspending transactions exist here, so there is none to find.
    fun assertNotSuspendingTransaction() {}

    /**
     * writableDatabase opens the database on first use, which runs onCreate for a new one.
     */
    fun beginTransaction() = writableDatabase.beginTransaction()

    fun setTransactionSuccessful() = writableDatabase.setTransactionSuccessful()

    fun endTransaction() = writableDatabase.endTransaction()
}
