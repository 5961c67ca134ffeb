package com.miritix.k12;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

/** While open, the app's HTTP goes through a proxy that is not there, so each request fails as with no network. */
public class Offline implements AutoCloseable {
    private final ProxySelector before = ProxySelector.getDefault();

    public Offline() {
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
    }

    @Override
    public void close() {
        ProxySelector.setDefault(before);
    }
}
