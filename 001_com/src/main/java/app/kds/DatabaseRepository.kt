package app.kds

import com.velralor.pos.db.Datenbankzugriff
import javax.inject.Inject

/**
 * Declares no members, so every OrderDataSource member must have a default body.
 */
class DatabaseRepository @Inject constructor(
    val db: Datenbankzugriff,
) : OrderDataSource
