/*
 * Wraps the list of per-circuit reconciliation totals. The constructor keeps the given list
 * reference as it is, and both the fluent getter and getCardCircuitTotals return that same
 * reference.
 */
package eu.elnerex.mapi.core.api.response.result;

import java.util.List;

import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@ToString
@Getter
@Accessors(fluent = true)
public class ReconciliationResponse {

    private List<ReconciliationCardCircuitTotal> cardCircuitTotals;

    public ReconciliationResponse(final List<ReconciliationCardCircuitTotal> cardCircuitTotals) {
	this.cardCircuitTotals = cardCircuitTotals;
    }

    public List<ReconciliationCardCircuitTotal> getCardCircuitTotals() {
	return cardCircuitTotals;
    }

}
