/*
 * Holds one order line's product, modifiers, note, quantity, order id and section title, and
 * toString prints it under the label Line.
 */
package app.kds.lambdas

data class LineItem(
    val productName: String,
    val modifiers: List<String>,
    val note: String?,
    val quantity: Int,
    val orderId: String,
    val sectionTitle: String,
) {
    override fun toString(): String =
        "Line(productName=$productName, modifiers=$modifiers, note=$note, quantity=$quantity, " +
            "orderId=$orderId, sectionTitle=$sectionTitle)"
}
