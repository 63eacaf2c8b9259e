/*
 * Listens for finished system downloads and opens the package installer for those whose ids are in
 * Downloads.KEEPS. register must run on the main thread and attaches the receiver to the
 * application context, so it is not tied to any single activity.
 */
package com.zenlebex.youjia.version;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

class Installations {

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (Downloads.KEEPS.contains(id)) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(id);
                DownloadManager downloader = (DownloadManager)
                        context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor cursor = downloader.query(query);
                try {
                    if (cursor.moveToFirst()) {
                        // Only a file path ending in .apk is opened; a null path or any other file
                        // type is skipped.
                        String path = cursor.getString(cursor.getColumnIndex("local_filename"));
                        if (path != null && path.endsWith(".apk")) {
                            Intent installer = new Intent(Intent.ACTION_VIEW);
                            installer.setDataAndType(Uri.fromFile(new File(path)),
                                    "application/vnd.android.package-archive");
                            // NEW_TASK is needed because the receiver's context is not an
                            // activity.
                            installer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(installer);
                        }
                    }
                } finally {
                    // Closing in finally releases the cursor even if starting the installer
                    // throws.
                    cursor.close();
                }
            }
        }
    };

    public void register(Context context) {
        Preconditions.requiredMainUIThread();
        Context applicationContext = context.getApplicationContext();
        applicationContext.registerReceiver(
                downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
