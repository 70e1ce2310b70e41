/*
 * Holds a line's product, quantity, modifiers and note; equals stays generated and hashCode uses
 * the same four fields.
 */
package app.kds.lambdas

data class LineSummary(
    val productName: String,
    val quantity: Int,
    val modifiers: List<String>,
    val note: String?,
) {
    // Hashes in the order productName, modifiers, note, quantity
    override fun hashCode(): Int {
        var result = productName.hashCode()
        result = result * 31 + modifiers.hashCode()
        result = result * 31 + (note?.hashCode() ?: 0)
        // Example: "A" (hash 65), empty modifiers (hash 1), null note and quantity 2 give
        // ((65*31+1)*31+0)*31+2 = 1937378.
        return result * 31 + quantity
    }

    override fun toString(): String =
        "Line(productName=$productName, modifiers=$modifiers, note=$note, quantity=$quantity)"
}
