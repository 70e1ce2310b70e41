/*
 * Holds the Input part of a device message: an optional Command, function key, entered value,
 * device target and result. The chained setters return this, and DeviceResponse.from uses them to
 * assemble a reply. command() and length() read through the Command.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.opi.core.terminal.DeviceTarget;

import org.apache.commons.lang3.ObjectUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class Input {

  @Element(name = "Command", required = false)
  private Command command;

  @Attribute(name = "FunctionKey", required = false)
  private String key;

  @Element(name = "InputValue", required = false)
  private InputValue inputValue;

  @Attribute(name = "InDeviceTarget", required = false)
  private DeviceTarget deviceTarget;

  @Attribute(name = "InResult", required = false)
  private String result;

  public Input command(Command command) {
    this.command = command;
    return this;
  }

  public Input deviceTarget(DeviceTarget deviceTarget) {
    this.deviceTarget = deviceTarget;
    return this;
  }

  public Input inputValue(InputValue inputValue) {
    this.inputValue = inputValue;
    return this;
  }

  public Input key(String key) {
    this.key = key;
    return this;
  }

  public Input result(String result) {
    this.result = result;
    return this;
  }

  public DeviceTarget deviceTarget() {
    return deviceTarget;
  }

  public String result() {
    return result;
  }

  public String key() {
    return key;
  }

  public InputValue inputValue() {
    return inputValue;
  }

  /**
   * Returns null without a Command. length() returns 0 in the same case, the same value an absent
   * Length attribute leaves.
   */
  public String command() {
    if (ObjectUtils.isNotEmpty(command)) {
      return command.command();
    }

    return null;
  }

  public int length() {
    if (ObjectUtils.isNotEmpty(command)) {
      return command.length();
    }

    return 0;
  }

  /**
   * Only command and deviceTarget are printed; key, value and result are left out.
   */
  @Override
  public String toString() {
    return "Input{" +
        "command=" + command +
        ", deviceTarget='" + deviceTarget + '\'' +
        '}';
  }
}
