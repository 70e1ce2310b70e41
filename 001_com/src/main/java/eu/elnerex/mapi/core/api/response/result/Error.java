/*
 * Pairs a MAPIError with an optional Result, and the one-argument constructor leaves result null
 * until the fluent setter fills it. Inside this package the simple name Error refers to this class
 * rather than java.lang.Error.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Result;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Accessors(fluent = true)
@ToString
public class Error {

  private @Getter @Setter Result result;
  private @Getter @Setter MAPIError mapiError;

  public Error(MAPIError mapiError) {
    this.mapiError = mapiError;
  }

  public Error(MAPIError mapiError, Result result) {
    this.mapiError = mapiError;
    this.result = result;
  }
}
