/*
 * Describes a button by name, value and KeyBeep setting; Lombok supplies no-args and all-args
 * constructors, a builder and fluent getters.
 */
package eu.elnerex.mapi.core.api.request.type;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Builder
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
public class Button {
	private String name;
	private KeyBeep keyBeep;
	private String value;
}
