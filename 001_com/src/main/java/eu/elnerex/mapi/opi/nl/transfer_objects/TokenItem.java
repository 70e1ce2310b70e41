/*
 * Holds one token entry with its purpose, token value and secret identifier, all optional
 * attributes. The purpose is stored as its raw string, so reading XML never checks it; whatever
 * TokenPurpose.byValue does with an unknown or null string happens at each call of tokenPurpose().
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.request.TokenPurpose;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TokenItem {

    @XmlAttribute(name = "TokenPurpose")
    @Attribute(name = "TokenPurpose", required = false)
    private String tokenPurpose;

    @XmlAttribute(name = "Token")
    @Attribute(name = "Token", required = false)
    private String token;

    @XmlAttribute(name = "SecretID")
    @Attribute(name = "SecretID", required = false)
    private String secretID;

    public String token() {
        return token;
    }

    public String secretID() {
        return secretID;
    }

    /**
     * Converts on every call instead of caching the result.
     */
    public TokenPurpose tokenPurpose() {
            return TokenPurpose.byValue(tokenPurpose);
    }


}
