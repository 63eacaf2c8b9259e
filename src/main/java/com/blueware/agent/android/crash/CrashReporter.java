/*
 * Single shared reporter that sends a CrashReport through a CrashHarvester. initialize must run
 * before any send. It stores the harvest state first and then builds the connection, because
 * initConnection reads the server timestamp from that state. sendCrashReport returns null whenever
 * it does not send, and CrashHandler treats that as a failure.
 */
package com.blueware.agent.android.crash;

import com.blueware.agent.android.Agent;
import com.blueware.agent.android.AgentConfiguration;
import com.blueware.agent.android.HarvestState;
import com.blueware.agent.android.harvest.HarvestResponse;
import com.blueware.agent.android.logging.AgentLog;
import com.blueware.agent.android.logging.AgentLogManager;

/**
 * 上报Crash数据管理类
 */
public class CrashReporter {

    public static CrashReporter instance = new CrashReporter();

    private AgentLog log = AgentLogManager.getAgentLog();

    private HarvestState agentConfig;

    private CrashHarvester connection;

    public static void initialize(HarvestState agentConfig, AgentConfiguration transport) {
        instance.agentConfig = agentConfig;
        instance.initConnection(transport);
    }


    /**
     * 初始化请求链接
     *
     * @param transport
     */
    public void initConnection(AgentConfiguration transport) {
        // The connection is built only once; later initialize calls replace agentConfig but keep
        // the first connection's SSL, host, token and timestamp.
        if (connection == null) {
            connection = new CrashHarvester();
            connection.useSsl(transport.useSsl());
            connection.setServerTimestamp(agentConfig.getServerTimestamp());
            connection.setCollectorHost(transport.getCollectorHost());
            connection.setApplicationToken(transport.getApplicationToken());
        }
    }

    public HarvestResponse sendCrashReport(CrashReport crashReport) {

        if (crashReport == null || connection == null || !connection.isInitialized() || agentConfig == null) {
            log.debug("Sorry ,Crash Harvest Connection is not inited !");
            return null;
        }


        if (!agentConfig.getHarvestConfiguration().isCollect_crash_Errors()) {
            log.debug("Sorry ,Crash Harvest Connection  setting  is_collect_crash false ,skiping  send crash data .");
            return null;
        }
        // The data token, device and app information are filled in here, so callers supply only
        // the crash data; the token check follows because it needs the token just set.
        crashReport.setDataToken(agentConfig.getHarvestConfiguration().getDataToken());
        crashReport.setDeviceInformation(Agent.getDeviceInformation());
        crashReport.setAppInfoMation(Agent.getApplicationInformation());
        if (!crashReport.getDataToken().isValid()) {
            log.debug("Sorry ,Crash Harvest Connection  setting  dataToken is valid  ,skiping  send crash data .");
            return null;
        }
        return instance.connection.sendCrash(crashReport);

    }


}
