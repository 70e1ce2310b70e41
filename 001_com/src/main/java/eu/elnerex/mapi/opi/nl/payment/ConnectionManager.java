/*
 * Builds the OpiConnectionManager for a terminal. When the terminal has an explicit socket mode,
 * that mode is first written back into the terminal as a compatibility mode. The mode, the
 * requested channel selection and the dialect then choose between a dual-socket connection and a
 * single-socket connection with a suitable message coder. The short overload always asks for all
 * channels.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.util.Coder;
import eu.elnerex.mapi.opi.nl.util.OpiLengthCoder;
import eu.elnerex.mapi.opi.nl.util.OpiNlCoder;

import java.util.concurrent.ExecutorService;

public class ConnectionManager {

    public OpiConnectionManager getConnectionManager(ErrorDelegate errorDelegate,
                                                     ExternalTerminal terminal,
                                                     ExecutorService executorService,
                                                     OpiDialect dialect) {
        return getConnectionManager(errorDelegate, terminal, executorService, dialect, ChannelSelector.ALL_CHANNELS);
    }

    public OpiConnectionManager getConnectionManager(ErrorDelegate errorDelegate,
                                                     ExternalTerminal terminal,
                                                     ExecutorService executorService,
                                                     OpiDialect dialect,
                                                     ChannelSelector channelSelector) {
        // A set socket mode overrides whatever mode the terminal had. SINGLE_SOCKET becomes
        // INCOMPATIBLE and any other socket mode becomes COMPATIBLE. The terminal itself is
        // changed, so later reads of terminal.mode() see the derived value.
        if (terminal.socketMode() != null) {
            terminal.mode(terminal.socketMode().equals(ExternalTerminal.SocketMode.SINGLE_SOCKET) ? ExternalTerminal.Mode.INCOMPATIBLE : ExternalTerminal.Mode.COMPATIBLE);
        }

        return switch (terminal.mode()) {
            case COMPATIBLE -> {
                if (ChannelSelector.ALL_CHANNELS.equals(channelSelector)) {
                    yield new DualSocketTerminal(errorDelegate, terminal, executorService);
                }
                // A compatible terminal restricted to channel 0 gets one socket, and the length
                // coder is used whatever the dialect.
                yield new SingleSocketTerminal(errorDelegate, terminal, executorService, new OpiLengthCoder());
            }
            case INCOMPATIBLE -> {
                // Only OPI_DE selects the length coder. Any other dialect, including null, gets
                // the NL coder.
                Coder coder = OpiDialect.OPI_DE.equals(dialect) ? new OpiLengthCoder() : new OpiNlCoder();
                yield new SingleSocketTerminal(errorDelegate, terminal, executorService, coder);
            }
            // Reached for any mode other than the two handled above. A null mode fails earlier, in
            // the switch itself, with a NullPointerException.
            default -> throw new IllegalStateException("Missing switch: " + terminal.mode());
        };
    }

    public enum ChannelSelector {
        CHANNEL_0_ONLY,
        ALL_CHANNELS
    }

}
