package com.zenlebex.youjia;

import java.io.File;
import java.net.URI;

import server.AppServer;

/**
 * Starts the app server stand-in once per test JVM, on the loopback port that the app's
 * "youjia.api" setting names (the pom sets it from test.port).
 */
public final class TestServer {

    public static synchronized String start() {
        String base = System.getProperty("youjia.api");
        if (System.getProperty("youjia.api.started") == null) {
            try {
                AppServer.start(URI.create(base).getPort(), new File("stubs/server/data"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("youjia.api.started", "true");
        }
        return base;
    }

    private TestServer() {
    }
}
