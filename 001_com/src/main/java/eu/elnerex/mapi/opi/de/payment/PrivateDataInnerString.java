/*
 * Maps a PrivateData element whose whole body is one optional text value, with a Lombok builder
 * and both constructors.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Root(name = "PrivateData")
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PrivateDataInnerString implements PrivateData {

    @Text(required = false)
    private String innerContent;
}
