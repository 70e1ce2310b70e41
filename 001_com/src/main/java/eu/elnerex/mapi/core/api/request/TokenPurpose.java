/*
 * Token purposes, each tied to a text value.
 */
package eu.elnerex.mapi.core.api.request;

public enum TokenPurpose {
  TRACKING("Tracking"),WEB("Web"),TRANSACTION("Transaction"), UNKNOWN("UNKNOWN");
  private String	value;
  private TokenPurpose(String value) {
	this.value = value;
  }
	public String getValue() {
		return value;
	}
  /**
   * Exact, case-sensitive match on the text; null or unmatched input yields UNKNOWN, so callers
   * never get null.
   */
  public static TokenPurpose byValue(String byValue) {
	  for(TokenPurpose v : values()) {
		  if(v.value.equals(byValue)) {
			  return v;
		  }
	  }
	return UNKNOWN;
  }
  
}
