/*
 * Each query has a default body that calls the same-named method on db with its arguments
 * unchanged, so an implementer only supplies db. The Batch variants take arrays of ids in place of
 * a single id.
 */
package app.kds

import android.database.Cursor
import com.velralor.pos.db.Datenbankzugriff

/** Order queries of the kitchen display, answered by the local database. */
interface OrderDataSource {
    val db: Datenbankzugriff

    fun ladeBestellungenChildsKdsWaiter(id: Long, gangId: Long, gangMode: Int): Cursor? =
        db.ladeBestellungenChildsKdsWaiter(id, gangId, gangMode)

    fun ladeBestellungen_ChildsNewVeraionKDS(id: Long, gangId: Long, gangMode: Int): Cursor? =
        db.ladeBestellungen_ChildsNewVeraionKDS(id, gangId, gangMode)

    fun ladeBestellungenChildsKdsWaiterBatch(ids: LongArray, gangIds: LongArray, gangMode: Int): Cursor? =
        db.ladeBestellungenChildsKdsWaiterBatch(ids, gangIds, gangMode)

    /**
     * showWaiterSplit is passed only to this non-waiter batch query.
     */
    fun ladeBestellungenChildsKdsBatch(ids: LongArray, gangIds: LongArray, gangMode: Int, showWaiterSplit: Boolean): Cursor? =
        db.ladeBestellungenChildsKdsBatch(ids, gangIds, gangMode, showWaiterSplit)

    fun Produkte_SubChilds2_Batch_Alle(optionIds: LongArray): Cursor? = db.Produkte_SubChilds2_Batch_Alle(optionIds)

    fun Produkte_SubChilds2(optionId: Long): Cursor? = db.Produkte_SubChilds2(optionId)
}
