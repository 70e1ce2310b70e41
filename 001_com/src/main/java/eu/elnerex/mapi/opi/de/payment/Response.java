/*
 * Base for OPI responses: OverallResult is a required attribute, RequestType is optional, and both
 * are read through fluent getters.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.requests.ResultState;

import org.simpleframework.xml.Attribute;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

@Accessors(fluent = true)
@ToString
@NoArgsConstructor
public abstract class Response {

    @Getter
    @Attribute(name = "OverallResult")
    protected ResultState overallResult;

    @Getter
    @Attribute(name = "RequestType", required = false)
    protected RequestType requestType;
}
