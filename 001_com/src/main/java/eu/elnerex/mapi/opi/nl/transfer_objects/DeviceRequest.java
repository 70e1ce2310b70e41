/*
 * Models a device request that carries optional Output and Input elements alongside the fields
 * inherited from AbstractMessage, built through the Lombok builder chain.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@XmlRootElement
@Root(name = "DeviceRequest")
@SuperBuilder
@NoArgsConstructor(force = true)
@AllArgsConstructor
public class DeviceRequest extends AbstractMessage{

  @XmlElement(name = "Output")
  @Element(name = "Output", required = false)
  private Output output;

  @XmlElement(name = "Input")
  @Element(name = "Input", required = false)
  private Input input;

  public Output output() {
    return output;
  }

  public Input input() {
    return input;
  }

  /**
   * This is true only when an Output is present and has a main text or a sub text. An Output with
   * neither counts as no display output.
   */
  public boolean hasCustomerDisplayOutput(){
    return (output != null && (output.mainText() != null || output.subText() != null));
  }
}
