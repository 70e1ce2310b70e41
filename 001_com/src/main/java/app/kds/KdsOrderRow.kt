/*
 * Holds one order row's values in a read-only data class that is compared and copied field by
 * field; every String field except zeit may be null.
 */
package app.kds

data class KdsOrderRow(
    val rawId: Long,
    val gangId: Long,
    val zielId: Long,
    val sectionLabel: String?,
    val orderNr: String?,
    val tableName: String?,
    val zeit: String,
    val priority: Int,
    val actualCourse: Long,
    val status: Int,
    val bInfo: String?,
    val waiterName: String?,
    val waiterUserId: Long,
    val zielSplit: Int,
    val gangOrder: Int,
)
