/*
 * Decorates another SSL socket factory: each createSocket call is forwarded to it, and the socket
 * it returns passes through noSSLv3 before reaching the caller, while cipher-suite queries pass
 * straight through. Sockets that are not SSLSockets come back unchanged.
 */
package com.branovex.core.rpc.wrapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps an SSL socket factory so that its sockets never offer SSLv3.
 */
public class NoSSLv3SocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory mDelegate;

    public NoSSLv3SocketFactory(SSLSocketFactory delegate) {
        mDelegate = delegate;
    }

    /**
     * Removes SSLv3 from the socket's own enabled list instead of setting a fixed one, so the
     * other protocols and their order stay as the delegate set them: [SSLv3, TLSv1, TLSv1.2]
     * becomes [TLSv1, TLSv1.2]. The name must match exactly, case included.
     */
    private static Socket noSSLv3(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String protocol : ssl.getEnabledProtocols()) {
                if (!protocol.equals("SSLv3")) protocols.add(protocol);
            }
            ssl.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return noSSLv3(mDelegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return noSSLv3(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return noSSLv3(mDelegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return noSSLv3(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return noSSLv3(mDelegate.createSocket(address, port, localAddress, localPort));
    }
}
