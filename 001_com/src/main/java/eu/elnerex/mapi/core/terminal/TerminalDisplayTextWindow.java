/*
 * Names the two terminal display windows a text can target, each carrying a description string
 * returned by description().
 */
package eu.elnerex.mapi.core.terminal;

public enum TerminalDisplayTextWindow {
    SCREEN_WAIT_FOR_CARD("ScreenWaitForCard"), SCREEN_AT_WAIT_FOR_FOLLOW_UP("ScreenAtWaitForFollowUp");

    private String description;

    public String description() {
        return this.description;
    }

    TerminalDisplayTextWindow(String description) {
        this.description = description;
    }
}
