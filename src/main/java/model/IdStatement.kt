/*
 * A SharedStatement deleting the work_data row whose id is bound.
 */
package model

import db.Database
import support.SharedStatement

class IdStatement(database: Database) : SharedStatement(database) {
    override fun createQuery() = "DELETE FROM work_data WHERE id = ?"
}
