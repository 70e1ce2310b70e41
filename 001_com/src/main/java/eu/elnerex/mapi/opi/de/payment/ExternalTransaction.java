/*
 * Carries the optional AID and OriginalTransactionType attributes. They can be set by the
 * two-argument constructor or by chained setters. The no-argument constructor leaves both null.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;

public class ExternalTransaction {

    @Attribute(name = "AID",required = false)
    protected String externalTransactionAid;

    @Attribute(name = "OriginalTransactionType",required = false)
    protected String originalTransactionType;

    /**
     * Returns this so calls chain, as in new
     * ExternalTransaction().externalTransactionAid(a).originalTransactionType(t).
     */
    public ExternalTransaction externalTransactionAid(String externalTransactionAid) {
        this.externalTransactionAid = externalTransactionAid;
        return this;
    }

    public ExternalTransaction originalTransactionType(String originalTransactionType) {
        this.originalTransactionType = originalTransactionType;
        return this;
    }
    public ExternalTransaction(String externalTransactionAid, String originalTransactionType) {
        super();
        this.externalTransactionAid = externalTransactionAid;
        this.originalTransactionType = originalTransactionType;
    }
    public ExternalTransaction(){super();}

}
