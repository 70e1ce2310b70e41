/*
 * Holds one shift's reconciliation data for XML exchange, with dates, shift data and status kept
 * as unparsed strings. It can be filled field by field through fluent setters that return the same
 * instance, all at once through the full constructor, or by an XML library through the no-arg
 * constructor. Getters return the values unchanged.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.List;

public class Reconciliation {

    /**
     * Dates are stored as plain text and never parsed here, so their format is not checked.
     */
    @XmlElement(name = "DateOfShift")
    @Element(name = "DateOfShift", required = false)
    private String dateOfShift;

    @XmlElement(name = "ShiftNumber")
    @Element(name = "ShiftNumber", required = false)
    private String shiftNumber;

    @XmlElement(name = "Status")
    @Element(name = "Status", required = false)
    private String status;

    @XmlElement(name = "ClerkID")
    @Element(name = "ClerkID", required = false)
    private String clerkID;

    @XmlElement(name = "FirstTransactionDate")
    @Element(name = "FirstTransactionDate", required = false)
    private String firstTransactionDate;

    @XmlElement(name = "LastTransactionDate")
    @Element(name = "LastTransactionDate", required = false)
    private String lastTransactionDate;

    /**
     * The list is not inline, so Simple XML expects the entries inside a CircuitTotals wrapper
     * element. It is stored and returned by reference, so later changes a caller makes to it show
     * up here.
     */
    @XmlElement(name = "CircuitTotals")
    @ElementList(name = "CircuitTotals", required = false)
    private List<CircuitTotal> circuitTotals;

    public Reconciliation circuitTotals(List<CircuitTotal> circuitTotals) {
        this.circuitTotals = circuitTotals;
        return this;
    }

    public Reconciliation clerkID(String clerkID) {
        this.clerkID = clerkID;
        return this;
    }

    public Reconciliation dateOfShift(String dateOfShift) {
        this.dateOfShift = dateOfShift;
        return this;
    }

    public Reconciliation firstTransactionDate(String firstTransactionDate) {
        this.firstTransactionDate = firstTransactionDate;
        return this;
    }

    public Reconciliation lastTransactionDate(String lastTransactionDate) {
        this.lastTransactionDate = lastTransactionDate;
        return this;
    }

    public Reconciliation shiftNumber(String shiftNumber) {
        this.shiftNumber = shiftNumber;
        return this;
    }

    public Reconciliation status(String status) {
        this.status = status;
        return this;
    }

    public Reconciliation() {
    }

    /**
     * Arguments follow the field order. Every parameter but the last is a String, so swapping two
     * of them still compiles and silently stores values in the wrong fields.
     */
    public Reconciliation(String dateOfShift, String shiftNumber, String status, String clerkID, String firstTransactionDate, String lastTransactionDate, List<CircuitTotal> circuitTotals) {
        this.dateOfShift = dateOfShift;
        this.shiftNumber = shiftNumber;
        this.status = status;
        this.clerkID = clerkID;
        this.firstTransactionDate = firstTransactionDate;
        this.lastTransactionDate = lastTransactionDate;
        this.circuitTotals = circuitTotals;
    }

    public String dateOfShift() {
        return dateOfShift;
    }

    public String shiftNumber() {
        return shiftNumber;
    }

    public String status() {
        return status;
    }

    public String clerkID() {
        return clerkID;
    }

    public String firstTransactionDate() {
        return firstTransactionDate;
    }

    public String lastTransactionDate() {
        return lastTransactionDate;
    }

    public List<CircuitTotal> circuitTotals() {
        return circuitTotals;
    }
}
