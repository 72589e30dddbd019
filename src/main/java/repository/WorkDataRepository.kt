/*
 * Wraps one WorkDataDao, exposing its database and shared statement.
 */
package repository

import dao.WorkDataDao

class WorkDataRepository(val dao: WorkDataDao)
