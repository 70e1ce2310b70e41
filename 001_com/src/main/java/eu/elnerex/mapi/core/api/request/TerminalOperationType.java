/*
 * Lists the operations a terminal can be asked to run, each paired with the text label that
 * description() returns.
 */
package eu.elnerex.mapi.core.api.request;

public enum TerminalOperationType {
	  DIAGNOSIS("Diagnosis"),
	  EMV_DIAGNOSIS("EmvDiagnosis"),
	  CONFIGURATION_DIAGNOSIS("ConfigurationDiagnosis"),
	  ONLINE_AGENT("OnlineAgent");
	  private String description;
	  public String description(){
		  return description;
	  }
	  private TerminalOperationType(String description) {
	    this.description = description;
	  }
}
