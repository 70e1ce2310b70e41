package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Callback;

/**
 * A module implementing this delegate must respond to a signature request from the payment process
 */
public interface SignatureDelegate {

    /**
     * Does nothing by default; SignatureAsked has no abstract method, so it cannot be passed as a
     * lambda.
     */
    default void askCustomerSignature(SignatureAsked callback) {}


	/**
	 * Asks merchant to sign the transaction.
	 *
	 * @param callback the core's response
	 */
    default void askMerchantSignature(Callback callback) {
        // The default proceeds at once, so a client that does not override it lets the payment
        // continue without asking anyone.
        callback.proceed();
    }

	/**
	 * Asks the Customer for confirmation of the identity.
	 *
	 *  @param callback client must return the customer's
	 *                  confirmation of identity to the core.
	 */
	default void askCustomerIdentification(Callback callback) {
        // Same immediate proceed as askMerchantSignature.
        callback.proceed();
	}

	/**
	 * Asks the Customer for confirmation of the transaction.
	 *
	 *  @param callback client must return the customer's
	 *                  confirmation of the transaction to the core.
	 */
	default void askCustomerSignature(Callback callback) {
        // Same immediate proceed as askMerchantSignature.
        callback.proceed();
    }

	interface SignatureAsked {
		/**
		 * Called when the client module should allow the cashier to attest a signature.
		 */
		default void signatureAsked() {};
	}
}
