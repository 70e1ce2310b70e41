/*
 * Turns the items of one order into a PrintJobData, a printer map plus a history list. Each item
 * that is neither cancelled nor done adds entries to the map through
 * Datenbankzugriff.buildPrinterMap, once per copy, and adds one history element. Without station
 * info no job is built.
 */
package printjobs

import com.velralor.pos.common.CAdditionalPrinterData
import com.velralor.pos.common.CErzeugerInfo
import com.velralor.pos.common.HistorySubElement
import com.velralor.pos.db.Datenbankzugriff
import com.velralor.pos.kds.data.model.KitchenItem
import com.velralor.pos.kds.data.model.PrintJobData
import org.apache.commons.collections.map.LinkedMap
import org.apache.commons.collections.map.MultiKeyMap

/**
 * Builds the history and printer map for items marked done at a station whose Erzeuger mode
 * prints on completion (modes 4 and 5, 5 printing like 4). Other modes give no print job.
 */
class PrintJobFactory(private val erzeugerInfo: CErzeugerInfo?) {

    fun buildPrintJob(items: List<KitchenItem>, orderId: Long): PrintJobData? {
        val info = erzeugerInfo ?: return null
        if (info.Mode != 4 && info.Mode != 5) return null
        val mode = if (info.Mode == 5) 4 else info.Mode
        // LinkedMap keeps the printer entries in the order they were added.
        val printerMap = MultiKeyMap.decorate(LinkedMap())
        val history = ArrayList<HistorySubElement>()
        for (item in items) {
            if (item.isStorno || item.isDone) continue
            // A printCount of 0 or below still prints one copy (for example, -2 gives 1), and the
            // history records that same count.
            val count = item.printCount.coerceAtLeast(1)
            repeat(count) {
                // The map fills up across items and copies, so repeated calls with the same keys
                // all land in one shared map.
                Datenbankzugriff.buildPrinterMap(printerMap, info.Printer, Datenbankzugriff.ausgabestelleId, item.id,
                    item.produktOptionId, 0, false, item.gangId, item.zielId, false, mode, true)
            }
            val addData = CAdditionalPrinterData(count, item.id, item.produktOptionId, item.gangId, item.zielId)
            history.add(HistorySubElement(item.id, 0, item.type.dbCode.toLong(), orderId, item.produktOptionId, addData))
        }
        return PrintJobData(history, printerMap)
    }
}
