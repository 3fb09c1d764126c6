/*
 * Runs a ModelArts training job over SSH as an IntelliJ debug process and streams its output into
 * the project's ModelArts log console. The first getEditorsProvider call starts startTask, which
 * runs execTrain on a pooled thread. execTrain builds a quoted python command from the run config
 * and the stored credential, opens an SSH session and has remoteExecutePrint print each output
 * line. The shared volatile stopFlag, set by stop, ends that read loop. When execTrain returns,
 * the thread prints a closing line and stops the debug session.
 */
package com.huawei.modelarts.config.debug;

import com.huawei.modelarts.config.TrainingJobRunConfiguration;
import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.MALogV2Window;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.ssh.RemoteInfo;
import com.huawei.modelarts.instance.ssh.SSHConfigs;
import com.huawei.modelarts.instance.train.TrainingJobRunConfig;
import com.huawei.modelarts.service.CredentialService;
import com.huawei.modelarts.util.SSHUtil;
import com.huawei.modelarts.util.ViewPrint;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public class TrainingJobDebugProcess extends XDebugProcess {
    ConsoleView consoleView;
    XDebugSession xDebugSession;
    TrainingJobRunConfiguration trainConfig;
    String jobName;
    /**
     * Volatile because stop sets it on the platform's thread while the pooled thread reading
     * remote output polls it.
     */
    volatile boolean stopFlag = false;
    /**
     * Set by the first getEditorsProvider call, so one session starts one training task.
     */
    private final AtomicBoolean taskStarted = new AtomicBoolean(false);
    private static Logger logger= Logger.getInstance(TrainingJobDebugProcess.class);
    protected TrainingJobDebugProcess(@NotNull XDebugSession session,TrainingJobRunConfiguration runConfig)
    {
        super(session);
        // The console is taken from the per-project MALogV2Window held by SingleInstance, and all
        // output of this process is printed there.
        MALogV2Window maLogV2Window = SingleInstance.getInstance().getMALogV2Window(session.getProject());
        consoleView= maLogV2Window.getView();
        xDebugSession= session;
        trainConfig=runConfig;
        jobName= runConfig.getName();
    }
    public @NotNull XDebuggerEditorsProvider getEditorsProvider() {
        // Only the first call of this method starts the training task on a pooled thread.
        if (taskStarted.compareAndSet(false, true)) {
            startTask();
        }
        return new XDebuggerEditorsProvider() {
            @Override
            public @NotNull FileType getFileType() {
                return null;
            }

        };
    }

    private void startTask(){//开始一个训练任务
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                execTrain(trainConfig.getTrainingJobConfigData(),consoleView);
                // JSchException is caught and printed inside execTrain, so this line also follows
                // it when the connection failed and nothing ran.
                printOnLogView("Training over",ConsoleViewContentType.ERROR_OUTPUT);
                // Stops the debug session once the remote output ends, the read loop breaks on
                // stopFlag, or the connection fails.
                xDebugSession.stop();

            }
        });
    }

    public void printOnLogView(String content,  ConsoleViewContentType type){
        if(consoleView==null)return;
        consoleView.print(ViewPrint.getTime() + content + System.lineSeparator(), type);
    }

    /**
     * Overrides XDebugProcess.stop and only raises stopFlag. The read loop therefore ends when the
     * next output line arrives, not while readLine is blocked.
     */
    public void stop(){
        stopFlag = true;
    }

    private void execTrain(TrainingJobRunConfig trainingJobConfigData,ConsoleView consoleView){
        consoleView.print("-----------start a training job-------------\n",ConsoleViewContentType.NORMAL_OUTPUT);
        System.out.println("execTrain");

        String cmd=generateExeCMD(trainingJobConfigData);
        SSHConfigs sshConfigs = trainingJobConfigData.getSshConfigs();
        RemoteInfo remoteInfo=new RemoteInfo();
        System.out.println(sshConfigs.getHost());
        remoteInfo.setHost(sshConfigs.getHost());
        // Integer.parseInt throws NumberFormatException on a non-numeric port, and only
        // JSchException is caught below.
        remoteInfo.setPort(Integer.parseInt(sshConfigs.getPort()));
        remoteInfo.setIdentity(sshConfigs.getKeyPath());
        remoteInfo.setUser("ma-user");
        Session session = null;
        try {
            session= SSHUtil.getSession(remoteInfo);
            // The connect timeout is 3000 ms. A failure surfaces as a JSchException and is printed
            // to the log view.
            session.connect(3000);
            if(session.isConnected()){
                // Appending 2>&1 merges the remote stderr into stdout, so error output is read
                // from the same stream and printed with the rest.
                remoteExecutePrint(session,cmd+" 2>&1",consoleView);
            }

        } catch (JSchException e) {
            printOnLogView(e.toString(),ConsoleViewContentType.ERROR_OUTPUT);
        } finally {
            if(session!=null){
                session.disconnect();
            }
        }


    }

    /**
     * Builds one shell command line. Every string value passes through shellQuote, while the two
     * counts are inserted as bare integers. The input count is always 1, and the credential's
     * region, account, app ID and token are read from CredentialService on each call.
     */
    private String generateExeCMD(TrainingJobRunConfig trainingJobConfigData){
        String bootFile=trainingJobConfigData.getBootFile();
        String codeDir=trainingJobConfigData.getCodeDir();
        String codeObsPath=trainingJobConfigData.getCodeObsPath();
        String dataDir=trainingJobConfigData.getDataDir();
        String dataObs=trainingJobConfigData.getDataObs();
        String instanceType=trainingJobConfigData.getInstanceType();
        int instanceCount=trainingJobConfigData.getInstanceCount();
        int inputNum = 1;
        int outputNum = 1;
        Credential credential = CredentialService.getStoredCredential();
        return "/home/ma-user/anaconda3/envs/PyTorch-1.4/bin/python /home/ma-user/work/distributed_train.py " +
                "--region_name "+shellQuote(credential.getRegion())+" --is_roma True --w3_account "+shellQuote(credential.getW3Account())+" --app_id "+shellQuote(credential.getAppId())+" --app_token " +
                ""+shellQuote(credential.getAppToken())+" --job_name "+shellQuote(jobName)+" --input_num "+inputNum+" --input_data "+shellQuote(dataObs)+" " +
                ""+shellQuote(dataDir)+" data_url  " +
                "--code_dir "+shellQuote(codeDir)+" " +
                "--boot_file "+shellQuote(bootFile)+" --code_obs_path "+shellQuote(codeObsPath)+" --framework_type PyTorch --train_instance_type " +
                ""+shellQuote(instanceType)+" --train_instance_count "+instanceCount+" --save_image False";
    }

    private static String shellQuote(String value) {
        // Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
        // quote, reopen), so the shell sees one literal word. For example, it's becomes 'it'\''s'.
        // A null becomes 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Runs command on an exec channel of an already connected session and prints each output line
     * to consoleView until the stream ends or stopFlag is set. An IOException while reading is
     * only logged.
     */
    private void remoteExecutePrint(Session session,String command,ConsoleView consoleView) throws  JSchException
    {
        List<String> resultLines = new ArrayList<>();
        String inputLine = null;
        BufferedReader inputReader = null;
        ChannelExec channel = null;
        try
        {
            channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand(command);
            // The stream is taken before channel.connect, so output produced right after the
            // command starts is not lost.
            InputStream input = channel.getInputStream();
            // The channel connect timeout is 2000 ms. A JSchException here propagates to
            // execTrain, which prints it.
            channel.connect(2000);
            try
            {
                inputReader = new BufferedReader(new InputStreamReader(input));

                while ((inputLine = inputReader.readLine()) != null)
                {
                    // Checked after each line is read, so the first line received after stop is
                    // not printed.
                    if(stopFlag){
                        break;
                    }
                    resultLines.add(inputLine);
                    System.out.println(inputLine);
                    consoleView.print(inputLine+"\n",ConsoleViewContentType.NORMAL_OUTPUT);
                }
            }finally{
                if(input != null)
                {
                    try{
                        input.close();
                    }
                    catch (Exception e){
                        logger.info(e);
                    }
                }
            }

        }
        catch (IOException e)
        {
            logger.info(e);
        }
        finally
        {
            if(channel != null)
            {
                try{
                    // The channel is also closed after a stopFlag break or an IOException, and
                    // errors while closing are only logged.
                    channel.disconnect();
                }
                catch (Exception e){
                    logger.info(e);
                }
            }

        }
    }
}
