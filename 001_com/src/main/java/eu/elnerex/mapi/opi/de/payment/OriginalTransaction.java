/*
 * Holds the AID and STAN attributes of an original transaction for Simple XML. The chained setters
 * return this, so both can be set in one expression.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;

public class OriginalTransaction {

    /**
     * Either attribute may be absent, and then its field stays null.
     */
    @Attribute(name = "AID", required = false)
    private String aid;
    @Attribute(name = "STAN", required = false)
    private String stan;

    public OriginalTransaction aid(String aid) {
        this.aid = aid;
        return this;
    }

    public OriginalTransaction stan(String stan) {
        this.stan = stan;
        return this;
    }

    public String stan() {
        return stan;
    }

    public String aid() {
        return aid;
    }
}
