/*
 * Holds a name-value pair of strings, built through a Lombok builder or all-args constructor.
 */
package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@Builder
@ToString
@Getter
public class FlexoParameter {
    String name;
    String value;
}
