/*
 * Discovers terminals on the local network: it probes TCP ports with a 300 ms connect, passes each
 * host to terminalStatus, and collects outcomes through sendSuccess and sendError. A
 * CountDownLatch holds one count per pending host, and each host counts down once, on success or
 * after its last retry fails. checkOnComplete reports onComplete a single time when the count
 * reaches zero. Both discovery entry points call resetParameters first, because the flags and the
 * terminal list are shared between runs.
 */
package eu.elnerex.mapi.opi.terminalDiscovery;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.OpiDeTerminalDiscoveryService;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.IntStream;

public abstract class AbstractTerminalDiscoveryService implements TerminalDiscoveryService {
    protected CountDownLatch countDownLatch;
    protected List<String> availableIps;
    protected eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate externalTerminalDiscoveryDelegate;

    protected List<ExternalTerminal> successTerminals = new ArrayList<>();
    /**
     * Set when no local network prefix is found; it suppresses onComplete for that run.
     */
    protected boolean errorOccurred = false;

    protected boolean aborted = false;

    /**
     * Stops onComplete from being sent twice when several callbacks reach zero.
     */
    private boolean completionSent = false;

    @Override
    public void areTerminalsAvailable(List<ExternalTerminal> terminals, eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate externalTerminalDiscoveryDelegate) {
        resetParameters();

        // An empty list completes at once with the freshly reset, empty terminal list, before the
        // delegate is stored.
        if (terminals.size() == 0) {
            externalTerminalDiscoveryDelegate.onComplete(successTerminals);
            return;
        }
        this.externalTerminalDiscoveryDelegate = externalTerminalDiscoveryDelegate;

        for (ExternalTerminal externalTerminal: terminals) {
            if (terminalReachable(externalTerminal.ipAddress(), externalTerminal.port())) {
                terminalStatus(externalTerminal);
            } else {
                // Unreachable terminals need no status query, so they count down immediately.
                countDownLatch.countDown();
                checkOnComplete();
            }
        }
    }

    private boolean terminalReachable(String host, int port) {
        try (Socket socket = new Socket()) {
            // Connects this socket to the server with a specified timeout value.
            socket.connect(new InetSocketAddress(host, port), 300);
        } catch (IOException e) {
            // For OpiDeTerminalDiscoveryService, a failed connect on its main port is retried once
            // on port 20002; any other failure counts as unreachable.
            if (this instanceof OpiDeTerminalDiscoveryService)
                return port == getPort() ? terminalReachable(host, 20002) : false;
            else {
                return false;
            }
        }
        // Success!
        return true;
    }

    @Override
    public void automaticTerminalDiscovery(eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate externalTerminalDiscoveryDelegate, boolean testLocalHost) {
        resetParameters();

        this.externalTerminalDiscoveryDelegate = externalTerminalDiscoveryDelegate;
        List<String> ipAddresses = ipAddresses(testLocalHost);
        connectedTerminals(ipAddresses);
    }

    @Override
    public void abortTerminalDiscovery() {
        // Setting aborted first keeps any later checkOnComplete silent, then whatever terminals
        // were collected are reported.
        aborted = true;
        if (externalTerminalDiscoveryDelegate != null)
            this.externalTerminalDiscoveryDelegate.onComplete(successTerminals);
    }

    @Override
    public List<String> ipAddresses(boolean testLocalHost) {
        String ip = getLocalIpAddress();
        if (!ip.equals("")) {
            return availableIpAddresses(ip, testLocalHost);
        }

        // Marking the error keeps the zero-size latch that connectedTerminals later builds from
        // reporting completion.
        errorOccurred = true;
        // A delegate that implements the package's own TerminalDiscoveryDelegate also gets an
        // argument-less onError before the CONNECTION_ERROR.
        if (externalTerminalDiscoveryDelegate instanceof TerminalDiscoveryDelegate)
            ((TerminalDiscoveryDelegate) externalTerminalDiscoveryDelegate).onError();
        this.externalTerminalDiscoveryDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.CONNECTION_ERROR));

        return Collections.emptyList();
    }

    private List<String> availableIpAddresses(String ip, boolean testLocalHost) {
        // Filled from a parallel stream, so it must be synchronized
        List<String> availableIps = Collections.synchronizedList(new ArrayList<>());

        String host = "127.0.0.1";
        if (terminalReachable(host, getPort()))
            availableIps.add(host);
        // Unless only localhost is tested, the 253 hosts 2 to 254 of the local prefix are probed
        // in parallel, so the prefix a.b.c. yields a.b.c.2 through a.b.c.254.
        if (!testLocalHost) {
            IntStream
                .rangeClosed(2, 254)
                .mapToObj(i -> ip + i)
                .parallel()
                .filter(candidateIp -> terminalReachable(candidateIp, getPort()))
                .forEach(availableIps::add);
        }
        return availableIps;
    }

    private void connectedTerminals(List<String> ips) {
        countDownLatch = new CountDownLatch(ips.size());
        // Checked before any query starts, so an empty list completes at once.
        checkOnComplete();
        ips.stream()
            .parallel()
            .forEach(host -> retrieveTerminalStatus(host, getPort(), getCompatibilityPort(), false));
    }

    private String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface current = interfaces.nextElement();
                Enumeration<InetAddress> addresses = current.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress currentAddress = addresses.nextElement();
                    if (currentAddress.isLinkLocalAddress() || currentAddress.isLoopbackAddress())
                        continue;
                    if (currentAddress instanceof Inet4Address) {
                        // Keeps the first non-loopback, non-link-local IPv4 address up to and
                        // including its last dot, so a.b.c.d becomes a.b.c.
                        return currentAddress.getHostAddress().substring(0, currentAddress.getHostAddress().lastIndexOf(".") + 1);
                    }
                }
            }
        } catch (SocketException e) {
            System.out.println(e);
        }
        return "";
    }

    public void retrieveTerminalStatus(String ipAddress, int port, int compatibilityPort, boolean compatible) {
        terminalStatus(ExternalTerminal.builder()
            .ipAddress(ipAddress)
            .port(port)
            .compatibilityPort(compatibilityPort)
            .mode(compatible
                    ? ExternalTerminal.Mode.COMPATIBLE
                    : ExternalTerminal.Mode.INCOMPATIBLE)
            .socketMode(
                    compatible
                    ? ExternalTerminal.SocketMode.DUAL_SOCKET
                    : ExternalTerminal.SocketMode.SINGLE_SOCKET)
            .terminalType(getTerminalType())
            .build());
    }

    public void sendError(ExternalTerminal externalTerminal) {
        // On a failure from OpiDeTerminalDiscoveryService on the main port, the host is retried on
        // 20002 and 20007 in incompatible mode. An incompatible or single-socket failure retries
        // the same ports in compatible, dual-socket mode, and only a compatible dual-socket
        // failure counts down. A host that fails in both modes is therefore queried twice before
        // it counts down.
        if (this instanceof OpiDeTerminalDiscoveryService && externalTerminal.port() == getPort())
            retrieveTerminalStatus(externalTerminal.ipAddress(), 20002, 20007, false);
        else {
            if (externalTerminal.mode() == ExternalTerminal.Mode.INCOMPATIBLE
                    || externalTerminal.socketMode() == ExternalTerminal.SocketMode.SINGLE_SOCKET) {
                retrieveTerminalStatus(externalTerminal.ipAddress(), externalTerminal.port(), externalTerminal.compatibilityPort(), true);
            } else {
                countDownLatch.countDown();
                checkOnComplete();
            }
        }
    }
    public void sendSuccess(ExternalTerminal externalTerminal) {
        countDownLatch.countDown();
        externalTerminalDiscoveryDelegate.onNextTerminal(externalTerminal);
        // Completion is checked after onNextTerminal, so the delegate receives this terminal
        // before onComplete.
        checkOnComplete();
    }

    /**
     * Synchronized because parallel status callbacks can reach zero at the same moment; an aborted
     * run is marked complete but not reported again, because abortTerminalDiscovery already sent
     * onComplete.
     */
    private synchronized void checkOnComplete() {
        if (countDownLatch.getCount() == 0 && !errorOccurred && !completionSent) {
            completionSent = true;
            if (!aborted)
                externalTerminalDiscoveryDelegate.onComplete(successTerminals);
        }
    }

    private void resetParameters() {
        this.aborted = false;
        this.errorOccurred = false;
        this.completionSent = false;
        // Each run gets a new synchronized list, so parallel callbacks can share it.
        this.successTerminals = Collections.synchronizedList(new ArrayList<>());
    }
}
