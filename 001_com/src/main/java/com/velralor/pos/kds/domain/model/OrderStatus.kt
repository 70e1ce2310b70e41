package com.velralor.pos.kds.domain.model

/**
 * Domain-level order status for the KDS.
 *
 * Semantics:
 * - A one-way ratchet: status can only increase over the order lifetime.
 *
 * Ordering and comparison:
 * - Status order is defined by [rank] (NEW < CAUTION < LATE < COMPLETED).
 */
enum class OrderStatus(val rank: Int) {
    /**
     * Each rank is also the stored DB code, so changing a value changes how existing rows decode.
     */
    NEW(rank = 0),
    CAUTION(rank = 1),
    LATE(rank = 2),

    /** Completed orders. Highest rank so ratchet never regresses. */
    COMPLETED(rank = 3);

    /**
     * Total ordering helper. Higher rank means "more late/caution".
     */
    fun isHigherThan(other: OrderStatus): Boolean = this.rank > other.rank

    /**
     * An equal rank returns the candidate. updateIfHigher(LATE, CAUTION) keeps LATE, and
     * updateIfHigher(CAUTION, LATE) gives LATE. An unknown code such as 7 or -1 decodes to NEW,
     * the lowest rank.
     */
    companion object {
        /**
         * Ratchet rule helper: returns candidate status if it is the same or higher than current; otherwise keep current.
         */
        fun updateIfHigher(current: OrderStatus, candidate: OrderStatus): OrderStatus =
            if (candidate.rank >= current.rank) candidate else current

        /**
         * DB reconstruction helper: convert the persisted rank code to a [OrderStatus].
         * Unknown values fall back to [NEW].
         */
        fun fromDbCode(code: Int): OrderStatus =
            entries.find { it.rank == code } ?: NEW
    }
}
