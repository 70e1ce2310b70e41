/*
 * Result of a display interaction, built through the Lombok builder. It records a name, its result
 * state and the name of the pressed button, and it has no setters, so the values are fixed once
 * built.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.requests.ResultState;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Getter
@Accessors(fluent = true)
@ToString
public class DisplayResponse {

  private String name;
  private ResultState result;
  private String nameOfPressedButton;

}
