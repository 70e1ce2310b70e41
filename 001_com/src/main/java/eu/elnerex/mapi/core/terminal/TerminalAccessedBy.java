package eu.elnerex.mapi.core.terminal;

/**
 * Whether the terminal is reached directly (LOCAL) or through a service provider's
 * OpiCommunicationDelegate (CLOUD).
 */
public enum TerminalAccessedBy {
    LOCAL,
    CLOUD
}
