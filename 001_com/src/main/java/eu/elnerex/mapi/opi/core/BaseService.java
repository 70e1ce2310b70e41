/*
 * Base for services that talk to terminals, holding a serializer, a socket factory and a terminal
 * client factory. The serializer and socket factory are open to subclasses. The public constructor
 * wires in the default socket and client factory implementations, and the protected one lets
 * subclasses inject their own. Terminal clients are created from a terminal's IP address and port,
 * and background work runs on named threads.
 */
package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;
import eu.elnerex.mapi.opi.core.terminal.client.DefaultSocketFactoryImpl;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactoryImpl;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;

public abstract class BaseService {

    protected final XmlSerializer serializer;

    protected final SocketFactory socketFactory;

    private final TerminalClientFactory terminalClientFactory;

    public BaseService(XmlSerializer serializer) {
        this(serializer, new DefaultSocketFactoryImpl(), new TerminalClientFactoryImpl());
    }

    protected BaseService(XmlSerializer serializer, SocketFactory socketFactory, TerminalClientFactory terminalClientFactory) {
        this.serializer = serializer;
        this.socketFactory = socketFactory;
        this.terminalClientFactory = terminalClientFactory;
    }

    /**
     * The client is obtained from the factory using only the terminal's IP address and port.
     */
    protected Channel0Client toTerminalClient(ExternalTerminal terminal, XmlSerializer serializer) {
        return terminalClientFactory.hostAndPort(terminal.ipAddress(), terminal.port());
    }

    /**
     * Each call starts a separate thread and returns at once without waiting for it; a name of
     * "payment" yields the thread name "[Thread: payment]".
     */
    protected void run(Runnable runnable, String name) {
        Thread thread = new Thread(runnable);
        thread.setName(String.format("[Thread: %s]", name));
        thread.start();
    }
}
