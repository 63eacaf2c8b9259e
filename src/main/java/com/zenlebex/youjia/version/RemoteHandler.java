/*
 * Subclasses implement request to fetch text for a URL, and run parses that text and always calls
 * the callback. setOptions must be called first, and any fetch or parse exception is swallowed, so
 * the callback receives null.
 */
package com.zenlebex.youjia.version;

import java.io.IOException;

public abstract class RemoteHandler implements Runnable {

    private String url;
    private VersionParser parser;
    private Callback callback;

    public abstract String request(String urlString) throws IOException;

    @Override
    public final void run() {
        Version version = null;
        try {
            String json = request(url);
            version = parser.onParse(json);
        } catch (Exception e) {
            // ignore.
        }
        callback.onVersion(version);
    }

    final void setOptions(String url, VersionParser parser, Callback callback) {
        this.url = url;
        this.parser = parser;
        this.callback = callback;
    }
}
