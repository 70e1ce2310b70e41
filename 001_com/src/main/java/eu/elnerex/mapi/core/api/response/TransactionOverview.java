/*
 * Summary of one shift: its date, number, status, clerk, first and last transaction dates, and a
 * list of TerminalTransactions entries. Values come only from the all-args constructor. The
 * no-args constructor leaves every reference null and shiftNumber at 0. Each field has a Lombok
 * fluent getter and a matching getX method. The generated toString prints the nested list through
 * each TerminalTransactions entry's own generated toString.
 */
package eu.elnerex.mapi.core.api.response;

import java.util.List;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@ToString
public class TransactionOverview {
	@Getter
	@Accessors(fluent = true)
    private String dateOfShift;
	@Getter
	@Accessors(fluent = true)
    private int shiftNumber;
	@Getter
	@Accessors(fluent = true)
    private TransactionOverviewStatus status;
	@Getter
	@Accessors(fluent = true)
    private String clerkID;
	/**
	 * The transaction dates and the shift date are kept as plain strings; nothing here parses or
	 * orders them.
	 */
	@Getter
	@Accessors(fluent = true)
    private String firstTransactionDate;
	@Getter
	@Accessors(fluent = true)
    private String lastTransactionDate;
	@Getter
	@Accessors(fluent = true)
    private List<TerminalTransactions> terminalTransactions;
    /**
     * The list reference is stored directly, so later changes the caller makes to that list show
     * through both getters.
     */
    public TransactionOverview(String dateOfShift, int shiftNumber, TransactionOverviewStatus status, String clerkID,
    		String firstTransactionDate,String lastTransactionDate, List<TerminalTransactions> terminalTransactions) {
        super();
        this.dateOfShift = dateOfShift;
        this.shiftNumber = shiftNumber;
        this.status = status;
        this.clerkID = clerkID;
		this.firstTransactionDate = firstTransactionDate;
		this.lastTransactionDate = lastTransactionDate;
        this.terminalTransactions = terminalTransactions;
    }
	/**
	 * Leaves every field at its default: null references and a shift number of 0.
	 */
	public TransactionOverview() {
	}

	public String getDateOfShift() {
		return dateOfShift;
	}

	public int getShiftNumber() {
		return shiftNumber;
	}

	public TransactionOverviewStatus getStatus() {
		return status;
	}

	public String getClerkID() {
		return clerkID;
	}

	public String getFirstTransactionDate() {
		return firstTransactionDate;
	}

	public String getLastTransactionDate() {
		return lastTransactionDate;
	}

	public List<TerminalTransactions> getTerminalTransactions() {
		return terminalTransactions;
	}
}
