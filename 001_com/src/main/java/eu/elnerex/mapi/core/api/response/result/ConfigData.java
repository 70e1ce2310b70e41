/*
 * Plain data holder for terminal configuration: a list of available languages plus two key-value
 * maps. It has fluent getters and setters and a generated toString, and any part left unset stays
 * null.
 */
package eu.elnerex.mapi.core.api.response.result;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.util.List;
import java.util.Locale;
import java.util.Map;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Accessors(fluent = true)
@ToString
public class ConfigData {

  private List<Locale> availableLanguages;

  private Map<Integer, String> configurations;

  private Map<String, String> terminalConfigurationData;

}
