/*
 * Terminal version and status information, created only through its Lombok builder because no
 * other constructor is declared. Fluent getters and setters read and change it afterwards.
 */
package eu.elnerex.mapi.core.api.response.result;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(fluent = true)
@Builder(builderClassName = "ElmeVersionInfoBuilder", buildMethodName = "build")
@ToString
public class ElmeVersionInfo {

  /**
   * Both boolean fields are primitives and become false when the builder leaves them unset, while
   * the Integer fields become null.
   */
  private boolean hasMonetaryTransactions;
  private String hostVersion;
  private Integer keyGenerationNumber;
  private Integer keyVersionNumber;
  private Integer pCIVersion;
  private String productTableVersion;
  private Integer ramSize;
  private String serialNumber;
  private String skState;
  private Integer terminalLocks;
  private String terminalSecurityState;
  private Integer traceNumber;
  private Integer unauthorizedOfflineTransactionCount;
  private boolean unauthorizedOfflineTransactions;
  private String version;

}
