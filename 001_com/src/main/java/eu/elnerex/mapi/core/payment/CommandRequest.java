/*
 * Holds the parameters of a command: length bounds, a time-out, an unpredictable number string and
 * the command text, all set once in the constructor.
 */
package eu.elnerex.mapi.core.payment;

public class CommandRequest {
    /**
     * These are Integer objects rather than ints, so each may be null; unboxing a null accessor
     * result into an int throws NullPointerException.
     */
    private Integer minLength;
    private Integer maxLength;
    private Integer timeOut;
    private String unpredictableNumber;
    private String command;

    public CommandRequest(Integer minLength, Integer maxLength, Integer timeOut, String unpredictableNumber, String command) {
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.timeOut = timeOut;
        this.unpredictableNumber = unpredictableNumber;
        this.command = command;
    }

    public Integer minLength() {
        return this.minLength;
    }

    public Integer maxLength() {
        return this.maxLength;
    }

    public Integer timeOut() {
        return this.timeOut;
    }

    public String unpredictableNumber() {
        return this.unpredictableNumber;
    }

    public String command() {
        return this.command;
    }
}
