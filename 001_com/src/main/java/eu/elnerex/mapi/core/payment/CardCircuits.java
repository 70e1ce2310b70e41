/*
 * Groups a display name, a module string and a CardCircuit, with Lombok generating constructor,
 * getters, builder and toString.
 */
package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@Getter
@Builder
@ToString
public class CardCircuits {
    String displayName;
    String Module;
    CardCircuit cardCircuit;
}
