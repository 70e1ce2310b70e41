/*
 * Describes which card read methods to use (chip, magnetic stripe, contactless) plus hash
 * settings, written as optional XML elements; Lombok generates a builder and a package-private
 * all-arguments constructor, so code outside this package builds instances through
 * CardRead.builder().
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Element;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(builderClassName = "CardReadBuilder")
public class CardRead {
    /**
     * Boxed Boolean lets a flag stay null when unset, which with required=false marks the element
     * as optional rather than forcing a false value.
     */
    @Element(name = "Chip", required = false)

    public Boolean chip;

    @Element(name = "MagneticStripe", required = false)

    public Boolean magneticStripe;

    @Element(name = "Contactless", required = false)

    public Boolean contactless;

    @Element(name = "HashAlgorithm", required = false)

    public String hashAlgorithm;

    @Element(name = "CustomerSaltIndex", required = false)

    public String customerSaltIndex;
}
