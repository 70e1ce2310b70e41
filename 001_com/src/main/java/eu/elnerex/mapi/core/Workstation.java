/*
 * Builds a workstation identifier of at most 16 characters: the uppercase hex hardware address of
 * the first listed network interface whose address has more than one byte, or a dash-free random
 * UUID when the interfaces cannot be listed or none gives an address. A caller-supplied id
 * overrides the derived one, and terminals whose workstation id is longer than 16 characters are
 * rejected.
 */
package eu.elnerex.mapi.core;

import eu.elnerex.mapi.core.payment.ValidationException;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import org.apache.commons.lang3.StringUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.UUID;

public class Workstation {

  public static String id() {
    Enumeration<NetworkInterface> networkInterface = null;

    String macAddress = null;
    try {
      networkInterface = NetworkInterface.getNetworkInterfaces();
    } catch (SocketException se) {
      // The list failed, so networkInterface stays null, the loop is skipped and this random id is
      // used.
      macAddress = randomString();
    }
    if (networkInterface != null){
      for (NetworkInterface anInterface : Collections.list(networkInterface)) {
        try {
          byte[] mac = anInterface.getHardwareAddress();
          if (mac != null && mac.length > 1) {
            StringBuilder builder = new StringBuilder();

            for (int i = 0, macLength = mac.length; i < macLength; i++) {
              byte b = mac[i];
              // Each byte becomes two hex digits, so a six-byte address yields a 12-character id.
              builder.append(String.format("%02X", b));
            }

            macAddress = builder.toString();
            break;
          }
        } catch (SocketException ex) {
          // Only this interface failed, so the loop goes on and a later interface with an address
          // still replaces the random id.
          macAddress = randomString();
        }
      }
    }

    if (macAddress == null)
      macAddress = randomString();

    // Caps the length at 16: a 32-character UUID string keeps its first 16 characters, while a
    // 12-character address is kept whole.
    return macAddress.substring(0, macAddress.length() < 16 ? macAddress.length() : 16);
  }

  public static String id(String workstationId) {
    // A null or empty id falls back to the derived id.
    return StringUtils.isEmpty(workstationId) ? id() : workstationId;
  }

  public static String randomString() {
    return UUID.randomUUID().toString().replaceAll("-", "");
  }

  public static void validateWorkstationId(final ExternalTerminal terminal) throws ValidationException {
    // A null or empty id passes, so only a supplied id longer than 16 characters fails.
    if (terminal.workstationId() != null && !terminal.workstationId().isEmpty() && terminal.workstationId().length() > 16) {
      throw new ValidationException(MAPIError.WORKSTATION_ID_INVALID);
    }
  }
}
