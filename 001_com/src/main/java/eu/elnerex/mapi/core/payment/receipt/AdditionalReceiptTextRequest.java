package eu.elnerex.mapi.core.payment.receipt;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Lines to add to the receipt printed on the given device target.
 */
@Getter
@ToString
@AllArgsConstructor
@Accessors(fluent = true)
public class AdditionalReceiptTextRequest {
    private final ReceiptDeviceTarget receiptDeviceTarget;
    private final List<String> text;
}
