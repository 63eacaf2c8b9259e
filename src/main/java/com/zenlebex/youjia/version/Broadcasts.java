/*
 * Sends a Version as a local broadcast under the AnyVersion class name, carried in the "data"
 * extra, so only receivers in this process see it.
 */
package com.zenlebex.youjia.version;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class Broadcasts {
    final static String BROADCAST_ACTION = AnyVersion.class.getName();

    static void send(Application application, Version version) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(application);
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra("data", version);
        manager.sendBroadcast(intent);
    }
}
