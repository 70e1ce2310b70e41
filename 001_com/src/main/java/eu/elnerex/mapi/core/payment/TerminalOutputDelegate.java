package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.Menu;
import eu.elnerex.mapi.core.MenuInputCallback;

import java.util.List;

/**
 * Every method is a no-op default, so clients override only the output they can present.
 * showTerminalOutput receives plain text only, while showTerminalOutputLines also carries height
 * and width per line. The default showTerminalOutputMenu never calls its callback, so a client
 * that shows menus must override it and answer through the callback.
 */
public interface TerminalOutputDelegate {

	/**
	 * Clients may implement this method to present terminal output.
	 *
	 * @param textLines the lines to present
	 * @deprecated Use {@link #showTerminalOutputLines(List)}
	 */
	@Deprecated
	default void showTerminalOutput(List<String> textLines) {}

	/**
	 * Clients may implement this method to present terminal output.
	 *
	 * @param textLines the lines to present
	 */
	default void showTerminalOutputLines(List<TextLine> textLines) {}

	/**
	 * Clients may implement this method to show customer oriented text on customer displays.
	 *
	 * @param currentText
	 * @param nextText
	 */
	default void showOnCustomerDisplay(MainTextRequest currentText, DisplayTextRequest nextText) {}

    /**
    * Clients may implement this method to show different text on customer displays.
    *
    * @param textLines the lines to show
    */
	default void showOnCustomerDisplay(List<TextLine> textLines) {}

    /**
     * This method shall be used to select a menu item in a given menu.
     * The implementing client must respond through the provided callback with the corresponding menu item.
     * @param callback
     * @param menu
     */
    default void showTerminalOutputMenu(MenuInputCallback callback, Menu menu) {}

    /**
     * Stops a menu being shown.
     */
    default void stopMenu() {};

    /**
     * Asks the cashier for input.
     *
     * @param input the input that is required
     * @param callback returns the cashier input back to the module.
     */
    default void askCashierInput(CashierInput input, InputCallback callback) {}

    /**
     * Presents the card UID of a card having been read
     *
     * @param uid the <code>null</code> value represents the absence of a card.
     */
    default void cardUID(String uid) {};

}
