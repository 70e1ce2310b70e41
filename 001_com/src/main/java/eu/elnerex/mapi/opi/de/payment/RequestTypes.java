package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;

import org.simpleframework.xml.ElementList;

import java.util.List;

/**
 * The request types a terminal supports, as listed in its private data.
 */
public class RequestTypes {

    @ElementList(entry = "RequestType", inline = true, required = false)
    public List<RequestType> requestTypes;
}
