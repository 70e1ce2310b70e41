package app.kds

import com.velralor.pos.db.Datenbankzugriff
import javax.inject.Inject

/**
 * Answers the OrderDataSource queries from the injected Datenbankzugriff.
 */
class DatabaseRepository @Inject constructor(
    override val db: Datenbankzugriff,
) : OrderDataSource
