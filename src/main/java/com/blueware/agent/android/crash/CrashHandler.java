/*
 * Catches uncaught Java exceptions, records them as CrashData and uploads them. installHandler
 * keeps the previous default handler, installs a CrashHandler and starts a CrashSendTask thread to
 * resend older crash files. On a crash, uncaughtException queues UncaughtRunnable on a two-thread
 * pool, which runs reportCrash and then the previous handler. reportCrash fills the shared
 * CrashExtras map, builds the CrashData, writes it to a file and sends it. The file is deleted
 * only after the server accepts it.
 */
package com.blueware.agent.android.crash;

import android.content.Context;
import android.text.TextUtils;

import com.blueware.agent.android.harvest.HarvestResponse;
import com.blueware.agent.android.logging.AgentLogManager;
import com.blueware.agent.android.util.CrashFileUtil;
import com.blueware.agent.android.util.NetworkUtil;
import com.blueware.com.google.gson.Gson;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * java 程序崩溃捕捉器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler, Config {
    /**
     * 系统默认Thread.UncaughtExceptionHandler
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * 程序context
     */
    private Context context;
    /**
     * 线程池。
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(2);

    /**
     * 构造方法，传入系统默认Thread.UncaughtExceptionHandler 和context
     *
     * @param defaultHandler
     * @param context
     */
    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler, Context context) {
        this.defaultHandler = defaultHandler;
        this.context = context;
    }

    /**
     * 返回安装前的默认Thread.UncaughtExceptionHandler
     */
    static Thread.UncaughtExceptionHandler getDefaultHandler(CrashHandler crashHandler) {
        return crashHandler.defaultHandler;
    }

    /**
     * 发送崩溃报告，
     *
     * @param context
     * @param crashData
     */

    private static void sendCrashData(Context context, CrashData crashData) {
        //如果没有可用网络不发送
        if (NetworkUtil.getConnectedType(context) == -1) {
            AgentLogManager.getAgentLog().debug("no avaiable network ,no send crash data .");
            return;
        }
        if (crashData == null) {
            AgentLogManager.getAgentLog().error("send crash data to server crash data is null ");
        }
        // The cached JSON is read from the file path derived from this CrashData, so a send needs
        // CrashFileUtil.save to have written it first; an empty result ends the send.
        String cacheJson = CrashFileUtil.load(context, CrashFileUtil.getCrashPathByCrashData(crashData));
        if (TextUtils.isEmpty(cacheJson)) {
            AgentLogManager.getAgentLog().error("send crash data to server failed due to get data from cache is null . ");
            return;
        }
        Gson gson = new Gson();
        CrashData cacheData = gson.fromJson(cacheJson, CrashData.class);
        CrashReport crashReport = new CrashReport();
        crashReport.setCrashData(HarvestCrashData.toCrashData(crashData));
        HarvestResponse response = CrashReporter.instance.sendCrashReport(crashReport);
        // A null response covers every early exit in CrashReporter.sendCrashReport (not
        // initialized, collection off, invalid token), so in those cases the file stays for a
        // later resend.
        if (response == null || response.isError()) {
            AgentLogManager.getAgentLog().debug("crash info failed send");
        } else {
            // Only the stack and crash time are copied into the key passed to CrashFileUtil.remove
            // to select the saved file.
            CrashData savedFileKey = new CrashData();
            savedFileKey.setCrashStack(crashData.getCrashStack());
            savedFileKey.setCrashTime(crashData.getCrashTime());
            CrashFileUtil.remove(context, savedFileKey);
            AgentLogManager.getAgentLog().debug("crash info send to server success and deleted the saved crash file");

        }
    }

    /**
     * 捕捉崩溃和 并处理主线程崩溃和子线程崩溃.
     *
     * @param ex
     * @param crashHandler
     * @param thread
     */
    static void handleCrash(CrashHandler crashHandler, Thread thread, Throwable ex) {
        crashHandler.reportCrash(thread, ex);
    }

    private void reportCrash(Thread thread, Throwable throwable) {
        long now = System.currentTimeMillis();
        // Logs the message of the throwable's cause, not of the throwable itself; with no
        // throwable or no cause the text is Unknow.
        String cause = "uncaughtException getMessage:" + ((throwable != null && throwable.getCause() != null ? throwable.getCause().getMessage() : "Unknow"));
        AgentLogManager.getAgentLog().error(cause);
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        throwable.printStackTrace(printWriter);
        String reason = "unKnown";
        try {
            reason = throwable.getMessage();
            // A crash whose message or stack mentions the agent package goes straight to the
            // previous handler, unreported. A null message throws here and is caught, which skips
            // both checks.
            if (reason.contains("com.blueware.agent.android")) {
                defaultHandler.uncaughtException(thread, throwable);
                return;
            }
            if (info != null && info.toString().contains("com.blueware.agent.android")) {
                defaultHandler.uncaughtException(thread, throwable);
                return;
            }
        } catch (Exception e) {
        }
        // Memory info and running apps are merged into the shared CrashExtras map before params
        // are taken below, so they travel with this report.
        CrashExtras.addCrashExtraMap(CrashDiagnostics.collectMemInfo(context));
        CrashExtras.addCrashExtraData("runningApps", CrashDiagnostics.collectAppsRunning(context));
        CrashDiagnostics.collectExtraDeviceInfo(context);
        CrashData crashData = new CrashData();
        crashData.setCrashTime(now);
        crashData.setCrashType(0);
        crashData.setCount(1);
        // Class.toString gives "class " plus the name. For NullPointerException, indexOf("class")
        // is 0 and substring(5) yields " java.lang.NullPointerException", keeping the leading
        // space.
        String name = throwable.getClass().toString();
        name = name.substring(name.indexOf("class") + 5);
        crashData.setCrashName(name);
        crashData.setCrashReason(reason);
        crashData.setCrashStack(info.toString());
        String logCatTail = "";
        crashData.setLogcatInfo(CrashDiagnostics.collectLogs(context, logCatTail));
        crashData.setThreadDetails(CrashDiagnostics.getOtherThreadInfo(thread));
        crashData.setParams(CrashExtras.getCrashExtraData());
        //保存到本地
        CrashFileUtil.save(context, crashData);
        // Runs after the save just above because sendCrashData reads the report back from that
        // file and gives up if it is empty.
        sendCrashData(context, crashData);

    }

    /**
     * Entry point for CrashSendTask to push a CrashData rebuilt from a saved file through the same
     * send-and-delete path.
     */
    static void resendCrashData(Context context, CrashData cacheCrashData) {
        sendCrashData(context, cacheCrashData);
    }

    /**
     * 安装到程序运行Crash捕捉程序，并由{@link CrashSendTask}发送本地保存的Crash消息
     *
     * @param context applicaitonConxtext
     */
    public static void installHandler(Context context) {
        try {
            Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            // The handler active before install is kept so UncaughtRunnable can pass each crash on
            // to it after reporting.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previousHandler, context));
            AgentLogManager.getAgentLog().debug("install crash handler successful!");
            //程序启动，加载本地保存的CrashData
            Thread sendThread = new Thread(new CrashSendTask(context));
            // Resending runs on its own thread, so installHandler returns without waiting on file
            // or network work.
            sendThread.start();
        } catch (Exception e) {
            AgentLogManager.getAgentLog().error("send crashdata to server exceotion while init handler finish :" + e.getMessage());
        }
    }


    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {

        try {

            // A Thread is used here only as a Runnable. The pool calls its run on a pool thread,
            // and that run delegates to UncaughtRunnable; the Thread itself is never started.
            Runnable uncaughtExceptionHandlerRunnable = new Thread(new UncaughtRunnable(this, thread, ex));
            // This method returns right after queuing; reporting and the hand-off to the previous
            // handler both happen on the pool thread.
            executorService.execute(uncaughtExceptionHandlerRunnable);//执行完后交给系统继续处理    
        } catch (Exception e) {
            AgentLogManager.getAgentLog().error("while handle  uncaughtException:" + (e != null && e.getMessage() != null ? e.getMessage() : ""));
        }

    }

}
