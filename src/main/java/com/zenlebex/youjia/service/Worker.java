/*
 * Passes a context to BaseWorker and handles every intent by doing nothing.
 */
package com.zenlebex.youjia.service;

import android.content.Context;
import android.content.Intent;

public class Worker extends BaseWorker {

    protected Worker(Context context) {
        super(context);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

}
