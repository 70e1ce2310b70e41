/*
 * Models a DeviceRequest message in the IXRetail namespace and classifies it for the code that
 * answers it. The is-methods test either the device target of the Output element or the
 * RequestType attribute text. RequestType and RequestID are required attributes, while Output,
 * Input and POPID are optional. DeviceResponse.from reads requestId, isDispenser and the output
 * target from it.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.opi.core.terminal.DeviceTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@NamespaceList({
        @Namespace(reference = "http://www.nrf-arts.org/IXRetail/namespace")
})
@Root(name = "DeviceRequest")
public class DeviceRequest {

  @Element(name = "Output", required = false)
  private Output output;

  @Element(name = "Input", required = false)
  private Input input;

  @Attribute(name = "RequestType")
  private String requestType;

  @Attribute(name = "RequestID")
  private String requestId;

  @Attribute(name = "POPID", required = false)
  protected String popId;

  private boolean printerOut;

  private boolean printerReceiptOutput;

  // False when there is no Output. True for either the cashier or the customer display, so it
  // equals the two methods below combined with OR.
  public boolean isDisplayOut() {
    return
        output != null && (
            ((DeviceTarget.CASHIER_DISPLAY.equals(output.deviceTarget()))
                || (DeviceTarget.CUSTOMER_DISPLAY.equals(output.deviceTarget()))));
  }

  public boolean isOutDeviceTargetCashierDisplay() {
    return
        output != null && (DeviceTarget.CASHIER_DISPLAY.equals(output.deviceTarget()));
  }

  public boolean isOutDeviceTargetCustomerDisplay() {
    return
        output != null && (DeviceTarget.CUSTOMER_DISPLAY.equals(output.deviceTarget()));
  }

  public boolean isDispenser() {
    // Compares the raw attribute text with the enum constant's toString, so the match is exact and
    // case-sensitive. isInput below works the same way.
    return RequestType.DISPENSER.toString().equals(requestType);
  }

  public boolean isPrinterOut() {
    return output != null && DeviceTarget.PRINTER.equals(output.deviceTarget());
  }

  public boolean isPrinterReceiptOutput() {
    return output != null && DeviceTarget.PRINTER_RECEIPT.equals(output.deviceTarget());
  }

  public boolean isInput() {
    return RequestType.INPUT.toString().equals(requestType);
  }

  public Output output() {
    return output;
  }

  public Input input() {
    return input;
  }

  public String requestId() {
    return requestId;
  }

  // Prints only output and popId; requestType, requestId and input are left out.
  @Override
  public String toString() {
    return "DeviceRequest{" +
        "output=" + output +
        ", popId='" + popId + '\'' +
        '}';
  }
}
