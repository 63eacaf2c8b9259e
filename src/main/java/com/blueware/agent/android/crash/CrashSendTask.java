/*
 * Resends crash files saved by earlier runs, started on its own thread by
 * CrashHandler.installHandler. It lists the saved files, clears the shared CrashExtras map, and
 * parses each file's JSON into CrashData. Each one goes to CrashHandler.resendCrashData, which
 * deletes the file once the server accepts it.
 */
package com.blueware.agent.android.crash;

import android.content.Context;
import android.text.TextUtils;

import com.blueware.agent.android.logging.AgentLogManager;
import com.blueware.agent.android.util.CrashFileUtil;
import com.blueware.com.google.gson.Gson;

/**
 * 发送本地保存的Crash信息的任务
 */
final class CrashSendTask implements Runnable {
    final Context context;

    CrashSendTask(Context context) {
        this.context = context;
    }

    public void run() {
        try {
            // An exception outside the per-file try, such as while listing the files, ends the
            // task through the outer catch without logging.
            String[] files = CrashFileUtil.getCrashReportFiles(this.context);
            CrashExtras.clearCrashExtraData();
            Gson gson = new Gson();
            // Each file is sent in turn; one that fails is logged and the rest are still sent.
            for (String string : files) {
                if (!TextUtils.isEmpty(string)) {
                    try {
                        String cacheJson = CrashFileUtil.load(this.context, string);
                        if (!TextUtils.isEmpty(cacheJson)) {
                            CrashData cacheData = gson.fromJson(cacheJson, CrashData.class);
                            CrashHandler.resendCrashData(this.context, cacheData);
                        }
                    } catch (Exception e) {
                        AgentLogManager.getAgentLog().error("resend crash file " + string + " failed: " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            //noop 无需打印或处理
        }

    }
}
