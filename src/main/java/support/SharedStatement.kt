package support

import android.database.sqlite.SQLiteStatement
import db.Database

// One compiled statement shared while it is free; a fresh one while it is in use.
abstract class SharedStatement(private val database: Database) {
    private val statement by lazy { compile() }
    private var inUse = false

    protected abstract fun createQuery(): String

    @Synchronized
    fun acquire(): SQLiteStatement {
        // While the shared statement is out, each caller gets a freshly compiled one.
        if (inUse) return compile()
        inUse = true
        return statement
    }

    @Synchronized
    fun release(statement: SQLiteStatement) {
        // Only the shared instance frees the slot; releasing a fresh copy changes nothing.
        if (statement === this.statement) inUse = false
    }

    private fun compile() = database.openHelper().writableDatabase().compileStatement(createQuery())
}
