/*
 * A Simple XML mapping for an OriginalHeader element. It reads four attributes, with RequestType
 * mapped onto the RequestType enum, and gives them out only through accessors.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "OriginalHeader")
public class OriginalHeader {

    /**
     * None of these attributes sets required, so Simple XML's default of required=true applies. A
     * header missing any one of them fails to deserialize.
     */
    @Attribute(name = "OverallResult")
    private String overallResult;
    @Attribute(name = "RequestID")
    private String requestID;
    @Attribute(name = "RequestType")
    private RequestType requestType;
    @Attribute(name = "WorkstationID")
    private String workstationID;

    public RequestType requestType() {
        return requestType;
    }

    public String workstationID() {
        return workstationID;
    }

    public String requestID() {
        return requestID;
    }

    public String overallResult() {
        return overallResult;
    }
}
