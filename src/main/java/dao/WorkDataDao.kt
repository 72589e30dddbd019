/*
 * Pairs a database with its shared work_data delete-by-id statement.
 */
package dao

import db.Database
import model.IdStatement

class WorkDataDao(val database: Database) {
    val idStatement = IdStatement(database)
}
