/*
 * Builds the DeviceResponse reply to a DeviceRequest. The static from methods copy the request ID
 * and workstation ID, then choose one of three shapes. A server decline gives a failure result. A
 * response string gives an Input carrying the entered value. Otherwise the reply is a plain
 * success, either as a bare result or as an Output.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.opi.core.terminal.DeviceTarget;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@NamespaceList({
        @Namespace(reference = "http://www.nrf-arts.org/IXRetail/namespace")
})
@Root(name = "DeviceResponse")
public class DeviceResponse {

  @Element(name = "Output", required = false)
  private Output output;

  @Element(name = "Input", required = false)
  private Input input;

  // from never sets requestType and sets overallResult only in some branches. When either is null,
  // the empty setting gives Success or Output on serialization.
  @Attribute(name = "OverallResult", empty = "Success")
  private String overallResult;

  @Attribute(name = "RequestType", empty = "Output")
  private RequestType requestType;

  @Attribute(name = "RequestID")
  private String requestId;

  @Attribute(name = "WorkStationID", required = false)
  protected String workStationID;

  public static DeviceResponse from(DeviceRequest request, String response, boolean serverDecline, String workStationID) {
    // Passes a null request function, so any response text lands in InString.
    return from(request, response, serverDecline, null, workStationID);
  }

  public static DeviceResponse from(DeviceRequest request, String response, boolean serverDecline, String requestFunction, String workStationID) {
    DeviceResponse deviceResponse = new DeviceResponse();
    deviceResponse.requestId = request.requestId();

    deviceResponse.workStationID = workStationID;


    // A decline takes precedence over any response text, and neither Input nor Output is set.
    if (serverDecline) {
      deviceResponse.overallResult = OverallResultType.FAILURE.value();
    } else if (response != null) {
      // The empty InputValue set here is always replaced by one of the switch branches below.
      deviceResponse.input = new Input()
          .result(OverallResultType.SUCCESS.value())
          .key("Ok")
          .deviceTarget(DeviceTarget.CASHIER_KEYBOARD)
          .inputValue(new InputValue());
      // Switching on a null String would throw, so null becomes "" and reaches the default branch.
      // GetMenu and GetDecimals put the text in InNumber; for example "GetMenu" with "3" gives
      // InNumber "3". Any other function puts it in InString.
      switch (requestFunction == null ? "" : requestFunction) {
        case "GetMenu":
        case "GetDecimals":
          deviceResponse.input.inputValue(InputValue.builder().inNumber(response).build());
          break;
        default:
          deviceResponse.input.inputValue(InputValue.builder().inString(response).build());
      }
    } else {
      // Reached with no response and no decline. A dispenser request gets only a success result.
      // Any other request gets an Output that echoes its device target, which needs
      // request.output() to be non-null.
      if (request.isDispenser()) {
        deviceResponse.overallResult = OverallResultType.SUCCESS.value();
      } else {
        deviceResponse.output = new Output(request.output().deviceTarget(),
            OverallResultType.SUCCESS.value(), null, null, null);
      }
    }

    return deviceResponse;
  }
}
