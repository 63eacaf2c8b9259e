/*
 * Receives a version result; RemoteHandler passes null when fetching or parsing fails.
 */
package com.zenlebex.youjia.version;

public interface Callback {

    void onVersion(Version version);

}
