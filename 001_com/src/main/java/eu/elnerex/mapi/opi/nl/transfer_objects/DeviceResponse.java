/*
 * Models a device response and offers static helpers that build its Input and Output parts.
 * buildInput starts from a successful input aimed at the cashier keyboard and fills the one value
 * field that matches the command. buildAbortInput builds an aborted input, and buildOutput pairs a
 * device target with a result.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.opi.core.terminal.DeviceTarget;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@XmlRootElement
@Root(name = "DeviceResponse")
@SuperBuilder
@NoArgsConstructor(force = true)
@AllArgsConstructor
public class DeviceResponse extends AbstractResponse {
    /**
     * Unlike Input, Output is required for Simple XML, so reading a response that lacks it fails.
     */
    @XmlElement(name = "Output")
    @Element(name = "Output")
    private Output output;

    @XmlElement(name = "Input")
    @Element(name = "Input", required = false)
    private Input input;

    public Output output() {
        return output;
    }

    public Input input() {
        return input;
    }

    public static <T> Input buildInput(T value, String command) {
        Input.InputBuilder inputBuilder = buildBaseInput();

        // The command decides the value type. For example, GetAmount casts value to Integer, so
        // passing a String throws ClassCastException. An unknown command leaves every value field
        // unset and still returns the base input.
        switch (command) {
            case "GetMenu", "GetAmount", "GetDecimals" -> inputBuilder.inNumber((Integer) value);
            case "GetChar" -> inputBuilder.inString((String) value);
            case "GetConfirmation" -> inputBuilder.inBoolean((Boolean) value);
            default -> {
                System.out.println("Input value not supported");
            }
        }

        return inputBuilder.build();
    }

    public static Input buildAbortInput() {
        return Input.builder()
                .inDeviceTarget(DeviceTarget.CASHIER_KEYBOARD.toString())
                .inResult(ResultState.ABORTED.toString()).build();
    }

    private static Input.InputBuilder buildBaseInput() {
        return Input.builder()
                .inDeviceTarget("CashierKeyboard")
                .inResult(ResultState.SUCCESS.toString());
    }

    public static Output buildOutput(OutDeviceTargetType deviceTarget, OutResultType resultState) {
        return Output.builder()
                .outDeviceTarget(deviceTarget).outResult(resultState).build();
    }
}
