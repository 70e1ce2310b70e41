package app.kds

import app.di.DatabaseProvider
import com.velralor.pos.db.Datenbankzugriff
import javax.inject.Inject

/**
 * Exposes the injected Datenbankzugriff publicly; DatabaseProvider itself declares no members.
 */
class DatabaseBinding @Inject constructor(
    val datenbankzugriff: Datenbankzugriff,
) : DatabaseProvider
