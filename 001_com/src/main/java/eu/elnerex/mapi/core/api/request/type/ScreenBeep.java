package eu.elnerex.mapi.core.api.request.type;

/**
 * Whether the terminal beeps; sent by name as the ScreenBeep attribute.
 */
public enum ScreenBeep {
    ON,
    OFF
}
