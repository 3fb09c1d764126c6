/*
 * Checks what configuring the notebook-pytorch notebook on a project leaves behind, after
 * StandInCloud.configuredProject has done it: the SSH entry read back through XMLUtil, the
 * webServers.xml and jdk.table.xml files in the IDE options folder, and the project's path
 * mapping. It ends by opening an SSH connection with the notebook's key file, to show that the
 * written settings work.
 */
package com.huawei.modelarts.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.modelarts.StandInCloud;
import com.huawei.modelarts.instance.ssh.SSHConfigs;
import com.huawei.modelarts.util.SSHUtil;
import com.huawei.modelarts.util.XMLUtil;
import com.intellij.openapi.project.Project;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Configuring a running notebook as the dev container dialog does: the host's SSH, SFTP and
 * interpreter files and the project's deployment, and the SSH test with the notebook's key.
 */
class DevConatinerServiceTest {
    @Test
    void configureWritesTheNotebooksConnectionAndCondaInterpreter() throws Exception {
        Project project = StandInCloud.configuredProject("notebook-pytorch");

        Path options = Paths.get(XMLUtil.getXMLOptionsPath());
        String key = Paths.get(System.getProperty("standin.dir"), "keys", "notebook-pytorch.pem").toString();
        // The expected port is 30022 plus the standin.ssh.port.offset property, so an offset of 5
        // gives 30027. The property must be set, because unboxing a missing one throws.
        String port = String.valueOf(30022 + Integer.getInteger("standin.ssh.port.offset"));
        SSHConfigs config = XMLUtil.getMaUserSSHConfigsList().get("notebook-pytorch");
        assertEquals("127.0.0.1:" + port + " " + key, config.getHost() + ":" + config.getPort() + " " + config.getKeyPath());
        assertTrue(Files.readString(options.resolve("webServers.xml")).contains("sshConfig=\"notebook-pytorch\""));
        String python = "/home/ma-user/anaconda3/envs/PyTorch-1.4/bin/python";
        String jdkTable = Files.readString(options.resolve("jdk.table.xml"));
        assertTrue(jdkTable.contains("INTERPRETER_PATH=\"" + python + "\""), jdkTable);
        // (?s) lets .* run across line breaks, so the name may sit anywhere in the file. The
        // version part accepts any three-part number, such as 3.7.5.
        assertTrue(jdkTable.matches("(?s).*<name value=\"notebook-pytorch Python 3\\.\\d+\\.\\d+ \\(sftp://ma-user@127\\.0\\.0\\.1:"
                + port + python + "\\)\" />.*"), jdkTable);
        assertEquals("/home/ma-user/work", XMLUtil.getPathMappings("notebook-pytorch", project));
        // testConnect returns a map keyed by outcome, and a true key is the passing case for this
        // key file.
        assertTrue(SSHUtil.testConnect(DevConatinerService.getDevContainerSSH(config.getId()), key).containsKey(true));
    }
}
