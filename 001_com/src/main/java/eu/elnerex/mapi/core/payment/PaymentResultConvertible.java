/*
 * Describes a source of payment response data that PaymentResult's factories read through buildIt.
 * Every method has a default: mostly an empty string, an empty list, an UNKNOWN constant or null.
 * An implementation therefore overrides only the values it actually carries, and callers must cope
 * with both empty and null returns.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.PaymentAuthenticationDetails;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.AgeVerification;
import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.core.api.response.result.DisplayResponse;
import eu.elnerex.mapi.core.api.response.result.ElmeVersionInfo;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.ReconciliationResponse;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TerminalState;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.api.response.result.TunnelResponse;
import eu.elnerex.mapi.core.requests.ResultState;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public interface PaymentResultConvertible {
	/**
	 * This and originalRequestId are read by the previousPayment factories, for the state via
	 * ResultState.from and for the request id respectively.
	 */
	default String originalResult() {
		return "";
	}
	default String originalRequestId(){
		return "";
	}
	default String errorCode(){
		return "";
	}
	default String errorText(){
		return "";
	}

	/**
	 * Becomes the result state in buildIt, so an implementation that does not override it yields
	 * UNKNOWN.
	 */
	default ResultState overallResult(){
		return ResultState.UNKNOWN;
	}

	default AuthorisationResponse authorisationResponse(){
		return  null;
	}

	default String stan(){
		return "";
	}

	default String terminalId(){
		return "";
	}

	/**
	 * Non-null by default, yet buildIt builds no Money unless currency is also overridden, because
	 * currency defaults to null.
	 */
	default BigDecimal amount(){
		return BigDecimal.ZERO;
	}

	default Currency currency(){
		return null;
	}

	default String timestamp(){
		return "";
	}

	default String acquirerId(){
		return "";
	}

	default String requestId(){
		return "";
	}

	default ConfigData configData(){
		return null;
	}

	/**
	 * Non-null by default, so PaymentResult.failure attaches a card even when no circuit was
	 * provided; only an explicit null prevents it.
	 */
	default String  cardCircuit(){
		return "";
	}

	default String  cardPAN(){
		return "";
	}

	default String  panHash(){
		return "";
	}

	default String  expiryDate(){
		return"";
	}

	default String receiptNumber(){
		return "";
	}

	default String merchantId(){
		return "";
	}

	default String cardHolderAuthentication(){
		return "";
	}

	default String authorisationType(){
		return "";
	}

	default String approvalCode(){
		return "";
	}

	/**
	 * Returns a new instance on every call rather than a shared one.
	 */
	default TransactionOverview transactionOverview(){
		return new TransactionOverview();
	}

	/**
	 * The empty-list defaults are immutable, so callers must copy them before adding entries.
	 */
	default List<String> oamServerApplications(){
		return Collections.emptyList();
	}

	default List<RequestType> requestTypes(){
		return Collections.emptyList();
	}

	default String workstationId(){
		return "";
	}

	default List<CardCircuits> cardCircuits(){
		return Collections.emptyList();
	}

	default TerminalConfiguration terminalConfiguration(){
		return null;
	}

	default TransactionDeclineInformation transactionDeclineInformation(){
		return null;
	}

	default String returnCode(){
		return "";
	}

	default String actionCode(){
		return "";
	}

	default String answerCode(){
		return "";
	}

	default String trxReferenceNumber(){
		return "";
	}

	default TrackingToken trackingToken(){
		return null;
	}

	default PasswordLevel passwordLevel(){
		return PasswordLevel.UNKNOWN;
	}

	default PasswordCheck passwordCheck(){
		return PasswordCheck.UNKNOWN;
	}

	default List<OpenPreAuthorisation> openPreAuthorisations(){
		return Collections.emptyList();
	}

	default TunnelResponse tunnelResponse(){
		return null;
	}

	default ElmeVersionInfo elmeVersionInfo(){
		return null;
	}

	default String eReceiptUrl(){
		return "";
	}

	default Boolean cashbackPossible(){
		return Boolean.FALSE;
	}

	default String serialNumber(){
		return "";
	}

	default String cardReadingState(){
		return "";
	}

	default String elmeErrorText(){
		return "";
	}

	default String elmeErrorCode(){
		return "";
	}

	default TerminalState terminalState(){
		return TerminalState.UNKNOWN;
	}

	default String token(){
		return "";
	}

	default DisplayResponse displayResponse(){
		return null;
	}

	default ReconciliationResponse reconciliation(){
		return null;
	}

	default Boolean regularCustomer(){
		return false;
	}

	/**
	 * A Boolean that defaults to null, unlike regularCustomer and cashbackPossible, which default
	 * to false.
	 */
	default Boolean merchantReferenceNumber(){
		return null;
	}

	/**
	 * Defaults to null, unlike the other list methods, so callers must check for null before
	 * iterating.
	 */
	default List<FlexoParameter> flexoParameters(){
		return null;
	}

	default List<String> accounts(){
		return Collections.emptyList();
	}

	default String hashData(){
		return "";
	}

	default  AgeVerification ageVerification(){
		return null;
	};

	default PaymentAuthenticationDetails paymentAuthenticationDetails(){
		return null;
	};

	default String cardLanguageCode(){
		return null;
	}
	/**
	 * This and cardLanguageCode default to null rather than an empty string.
	 */
	default String cardToken(){
		return null;
	}

}
