/*
 * Opens SSH sessions with JSch and runs shell commands over exec channels, using them to test
 * reachability and to find conda Python interpreters on a remote host. testConnectRemoteInfo and
 * getPythonMap each take an unconnected session from getSession, connect it themselves and
 * disconnect it when done. remoteExecute expects a session that is already connected and closes
 * only the channel it opens. testConnect just turns a container access URL into a RemoteInfo
 * before delegating.
 */
package com.huawei.modelarts.util;

import com.huawei.modelarts.instance.ssh.RemoteInfo;
import com.huawei.modelarts.instance.ssh.model.DevContainerSSH;
import com.huawei.modelarts.service.DevConatinerService;
import com.intellij.openapi.diagnostic.Logger;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SSHUtil {
    private static Logger logger = Logger.getInstance(SSHUtil.class);

    /**
     * The key file is added only if the identity path exists, so a wrong path silently leaves the
     * session without a key. Host key checking is off, so hosts without a known_hosts entry are
     * accepted. The session is returned unconnected.
     */
    public static Session getSession(RemoteInfo remote) throws JSchException {
        JSch jSch = new JSch();

        if (Files.exists(Paths.get(remote.getIdentity()))) {
            jSch.addIdentity(remote.getIdentity());
        }
        Session session = jSch.getSession(remote.getUser(), remote.getHost(), remote.getPort());
        session.setConfig("StrictHostKeyChecking", "no");

        return session;
    }

    /**
     * The stream is fetched before connect so that early output is not lost, and connect waits at
     * most 2000 ms. Only standard output is read, line by line until the remote side closes it,
     * and each line is also echoed to System.out. An IOException is logged and the lines read so
     * far are returned, while a JSchException propagates. The channel is disconnected in every
     * case.
     */
    public static List<String> remoteExecute(Session session, String command) throws JSchException {
        List<String> resultLines = new ArrayList<>();
        ChannelExec channel = null;
        try {
            channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand(command);
            InputStream input = channel.getInputStream();


            channel.connect(2000);

            try {
                BufferedReader inputReader = new BufferedReader(new InputStreamReader(input));
                String inputLine = null;

                while ((inputLine = inputReader.readLine()) != null) {
                    resultLines.add(inputLine);
                    System.out.println(inputLine);
                }
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        logger.info(e);
                    }
                }
            }
        } catch (IOException e) {
            logger.info(e);
        } finally {
            if (channel != null) {
                try {
                    channel.disconnect();
                } catch (Exception e) {
                    logger.info(e);
                }
            }
        }
        return resultLines;
    }

    /**
     * Host and port come from the "IP" and "PORT" entries parsed out of the access URL. A missing
     * or non-numeric port makes Integer.parseInt throw. The user is fixed to ma-user.
     */
    public static Map<Boolean, String> testConnect(DevContainerSSH devContainerSSH, String keyPairPath) {
        RemoteInfo remoteInfo = new RemoteInfo();
        String accessUrl = devContainerSSH.getAccessUrl();
        Map<String, String> ipPort = DevConatinerService.getIPPort(accessUrl);
        remoteInfo.setHost(ipPort.get("IP"));
        remoteInfo.setPort(Integer.parseInt(ipPort.get("PORT")));
        remoteInfo.setIdentity(keyPairPath);
        remoteInfo.setUser("ma-user");

        return testConnectRemoteInfo(remoteInfo);
    }

    /**
     * The result map always holds exactly one entry. If getting or connecting the session within
     * 5000 ms fails, the entry is false with the exception text; otherwise it is isConnected()
     * mapped to "ok".
     */
    public static Map<Boolean, String> testConnectRemoteInfo(RemoteInfo remoteInfo) {
        Map<Boolean, String> connectResultMap = new HashMap<>();
        Session session = null;
        try {
            session = getSession(remoteInfo);
            session.connect(5000);

        } catch (JSchException e) {
            logger.info(e);
            connectResultMap.put(false, e.toString());
            return connectResultMap;
        }
        connectResultMap.put(session.isConnected(), "ok");
        session.disconnect();
        return connectResultMap;
    }

    /**
     * Maps each conda environment's interpreter path to its version text, or returns an empty map
     * if connecting fails. Standard error is redirected into the output because Python 2 prints
     * its version there.
     */
    public static Map<String, String> getPythonMap(RemoteInfo remoteInfo) {
        HashMap<String, String> pythonPathMap = new HashMap<>();
        Session session = null;
        try {
            session = getSession(remoteInfo);
            session.connect(3000);
            if (!session.isConnected()) {
                return pythonPathMap;
            }

            List<String> condaInfoList = remoteExecute(session, "conda info -e");
            List<String> condaList = getCondaList(condaInfoList);

            Pattern pattern = Pattern.compile("Python (\\d+).(\\d+).(\\d+)");
            for (String conda : condaList) {
                List<String> pythonVersionOutput = remoteExecute(session, conda + " -V 2>&1");
                String originValue = pythonVersionOutput.get(0);

                // The loop keeps the last match, so a first line of "Python 3.7.10" is stored as
                // "Python 3.7.10". A line with no match is stored unchanged.
                Matcher matcher = pattern.matcher(originValue);
                while (matcher.find()) {
                    originValue = matcher.group();
                }
                pythonPathMap.put(conda, originValue);
            }
        } catch (JSchException e) {
            logger.info(e.getMessage());
        } finally {
            if (session != null) {
                session.disconnect();
            }
        }
        return pythonPathMap;
    }


    /**
     * For example, "myenv  /home/ma-user/anaconda3/envs/myenv" becomes
     * "/home/ma-user/anaconda3/envs/myenv/bin/python". The base environment, header lines and
     * blank lines have no "envs" in their last column, so they are dropped.
     */
    private static List<String> getCondaList(List<String> condaInfoList) {
        List<String> condaList = new ArrayList<>();
        for (String condaInfo : condaInfoList) {
            // A line of "conda info -e" is "<name> [*] <path>": the path is the last column.
            String[] columns = condaInfo.trim().split("\\s+");
            String condaTrim = columns[columns.length - 1];
            if (condaTrim.contains("envs")) {
                condaTrim = condaTrim + "/bin/python";
                condaList.add(condaTrim);
            }
        }
        return condaList;
    }


}
