/*
 * Maps an element's text content to command and its optional Length attribute to length, which
 * stays 0 when the attribute is absent.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class Command {

  @Text
  private String command;

  @Attribute(name = "Length", required = false)
  private int length;

  public String command() {
    return command;
  }

  public int length() {
    return length;
  }
}
