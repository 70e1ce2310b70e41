/*
 * Holds TotalAmount entries written inline as repeated TotalAmount elements with no wrapper
 * element; the list starts empty and may be absent when reading.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Accessors(fluent = true)
@Setter
@ToString
@NoArgsConstructor(access = AccessLevel.PUBLIC)
public class Reconciliation {

    @ElementList(entry = "TotalAmount", inline = true, required = false)
    @Getter
    private List<TotalAmount> totalAmount = new ArrayList<>();
}
