/*
 * Holds an age verification value as element text with an optional ExtendedVerification attribute,
 * annotated for both Simple XML and JAXB. Lombok adds a builder, an all-args constructor and
 * fluent accessors.
 */
package eu.elnerex.mapi.core.api.request;

import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Builder
@AllArgsConstructor
@Getter
@Setter
@Accessors(fluent = true)
public class AgeVerification
{
  @Attribute(name="ExtendedVerification", required = false)
  public Boolean extendedVerification;

  @XmlValue
  @Text(required = false)
  private String value;
}
