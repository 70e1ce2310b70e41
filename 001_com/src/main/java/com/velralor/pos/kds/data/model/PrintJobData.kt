/*
 * Groups the history elements for a print job with an optional printer lookup map; printData stays
 * null until it is assigned after construction.
 */
package com.velralor.pos.kds.data.model

import com.velralor.pos.common.HistorySubElement
import com.velralor.shareddb.printer.PrintData
import org.apache.commons.collections.map.MultiKeyMap

data class PrintJobData(
    val historyElements: ArrayList<HistorySubElement>,
    val printerMap: MultiKeyMap?,
    var printData: ArrayList<PrintData>? = null,
)
