/*
 * Carries the data read from a card (its circuit text, expiry, three track strings and hash data)
 * on top of the shared Result fields.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.requests.ResultState;
import lombok.Builder;
import lombok.ToString;

/**
 * The builder creates objects through the six-argument constructor, passing fields in declaration
 * order, so that constructor's parameter order must stay aligned with the fields. The generated
 * toString covers only these six fields, not the inherited state.
 */
@Builder
@ToString
public class CardReadResult extends Result {
    private String cardCircuit;
    private String expiryDate;
    private String track1;
    private String track2;
    private String track3;
    private String hashData;

    /**
     * Fluent setters change this instance in place and return it, so chained calls all act on one
     * object rather than on copies.
     */
    public CardReadResult cardCircuit(String cardCircuit){
        this.cardCircuit = cardCircuit;
        return this;
    }

    public CardReadResult expiryDate(String expiryDate){
        this.expiryDate = expiryDate;
        return this;
    }

    @Override
    public CardReadResult hashData(String hashData){
        this.hashData = hashData;
        return this;
    }

    public CardReadResult track1(String track1){
        this.track1 = track1;
        return this;
    }
    public CardReadResult track2(String track2){
        this.track2 = track2;
        return this;
    }
    public CardReadResult track3(String track3){
        this.track3 = track3;
        return this;
    }


    public CardReadResult(String cardCircuit, String expiryDate, String track1, String track2, String track3, String hashData) {
        this.cardCircuit = cardCircuit;
        this.expiryDate = expiryDate;
        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;
        this.hashData = hashData;
    }

    public CardReadResult() {
    }

    public String cardCircuit() {
        return this.cardCircuit;
    }

    public String expiryDate() {
        return this.expiryDate;
    }

    public String track1() {
        return this.track1;
    }

    public String track2() {
        return this.track2;
    }

    public String track3() {
        return this.track3;
    }

    @Override
    public String hashData() {
        return this.hashData;
    }

    /**
     * Sets only the inherited state and leaves all card fields null, for results that carry a
     * state without read data.
     */
    public CardReadResult(ResultState state) {
        this.state = state;
    }
}
