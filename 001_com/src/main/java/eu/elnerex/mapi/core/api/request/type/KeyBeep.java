package eu.elnerex.mapi.core.api.request.type;

/**
 * Whether the terminal beeps; sent by name as the KeyBeep attribute.
 */
public enum KeyBeep {
    ON,
    OFF
}
