package com.miritix.k12;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

/** While open, the app's HTTP goes through a proxy that is not there, so each request fails as with no network. */
public class Offline implements AutoCloseable {
    /**
     * Captured at construction, so close restores whatever selector was the default before this
     * instance.
     */
    private final ProxySelector before = ProxySelector.getDefault();

    public Offline() {
        this(1);
    }

    /** Through this local port instead: a socket the test holds there keeps a request waiting until it closes. */
    public Offline(int port) {
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", port)));
    }

    @Override
    public void close() {
        // Nested instances must close in reverse order; if the outer one closes first, the inner
        // one's close reinstates the outer proxy.
        ProxySelector.setDefault(before);
    }
}
