package eu.elnerex.mapi.core.api.request;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Why a financial advice cancels a pre-authorisation; sent as the ReasonCode of the private data.
 */
@Getter
@ToString
@AllArgsConstructor
@Accessors(fluent = true)
public class FinancialAdviceCancellationReasonCode {
    private final String reasonCode;
}
