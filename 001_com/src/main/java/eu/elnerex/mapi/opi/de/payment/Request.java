/*
 * Base for OPI requests in the IXRetail namespace, where RequestType is the one required attribute
 * and every other attribute or element is optional. Request.Builder writes straight into a Request
 * subclass instance and returns itself cast to B, so a subclass builder can chain its own methods
 * with these.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.payment.Money;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root
@NamespaceList({
        @Namespace(reference = "http://www.nrf-arts.org/IXRetail/namespace"),
})
public class Request {

    @Attribute(name = "RequestType")
    protected RequestType requestType;

    @Attribute(name = "RequestID", required = false)
    protected String requestId;

    @Attribute(name = "WorkStationID", required = false)
    protected String workStationID;

    @Attribute(name = "ElmePath", required = false)
    protected String elmePath;

    @Attribute(name = "ElmeTunnelCallback", required = false)
    protected String elmeTunnelCallback;

    @Element(name = "POSdata", required = false)
    protected POSData posData;

    @Element(name = "TotalAmount", required = false)
    protected TotalAmount totalAmount;

    @Element(name = "PrivateData", required = false)
    protected PrivateData privateData;

    @Element(name = "Agent", required = false)
    protected String agent;

    public Request() {
    }

    // B is meant to be the concrete builder type; each setter returns this through an unchecked
    // cast to B.
    public static class Builder<B, C extends Request> {

        /**
         * The request being filled; each setter writes into it directly, and no copy is made.
         */
        protected C instance;

        public Builder(C instance) {
            this.instance = instance;
        }

        public B elmeTunnelCallback(String elmeTunnelCallback) {
            this.instance.elmeTunnelCallback = elmeTunnelCallback;
            return (B) this;
        }

        public B workStationID(String workStationID) {
            this.instance.workStationID = workStationID;
            return (B) this;
        }

        public B posData(POSData posData) {
            this.instance.posData = posData;
            return (B) this;
        }

        /**
         * Accepts only DefaultPrivateData, although the field holds any PrivateData.
         */
        public B privateData(DefaultPrivateData privateData) {
            this.instance.privateData = privateData;
            return (B) this;
        }

        /**
         * A null money leaves totalAmount as it was; otherwise a new TotalAmount replaces any
         * earlier one. For example, a Money whose currency code is "EUR" yields a TotalAmount with
         * the money's value and currency "EUR".
         */
        public B amount(Money money) {
            if (money != null) {
                this.instance.totalAmount = new TotalAmount();
                this.instance.totalAmount.amount(money.value());
                this.instance.totalAmount.currency(money.currency().getCurrencyCode());
            }
            return (B) this;
        }

        public B agent(String agent) {
            this.instance.agent = agent;
            return (B) this;
        }
    }
}
