// Stand-in for the IntelliJ Platform (the host IDE, not available here): the IDE's deployment, which
// uploads the project's files to the SFTP server that the project's deployment.xml names.
package standin.host;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.io.File;
import java.util.Set;

/**
 * Before a run, when the project's {@code .idea/deployment.xml} uploads automatically, puts the
 * project's files under each mapping's remote folder on the server it names: host and port from
 * the server's {@code fileTransfer} in {@code webServers.xml}, user and private key from its
 * {@code sshConfig} in {@code sshConfigs.xml}. Every file is sent each time; the IDE's usual
 * excluded names are skipped.
 */
public final class Deployment {
    private static final Set<String> EXCLUDED = Set.of(".idea", ".git", ".svn", ".hg");

    private Deployment() {
    }

    /**
     * Uploads the project's files when its deployment uploads automatically.
     *
     * @param project the project
     * @return what was uploaded, or null when the project does not upload automatically
     * @throws ExecutionException when a file of the deployment can not be read or the upload fails
     */
    public static String upload(Project project) throws ExecutionException {
        File deployment = new File(project.getBasePath(), ".idea/deployment.xml");
        try {
            Element component = deployment.isFile() ? root(deployment).getChild("component") : null;
            if (component == null || !"Always".equalsIgnoreCase(component.getAttributeValue("autoUpload"))) {
                return null;
            }
            String server = component.getAttributeValue("serverName");
            Element transfer = find(root(new File(PathManager.getOptionsPath(), "webServers.xml"))
                    .getChild("component").getChild("option"), "webServer", "name", server).getChild("fileTransfer");
            Element ssh = find(root(new File(PathManager.getOptionsPath(), "sshConfigs.xml")).getChild("component")
                    .getChild("configs"), "sshConfig", "id", transfer.getAttributeValue("sshConfigId"));
            JSch jsch = new JSch();
            jsch.addIdentity(ssh.getAttributeValue("keyPath"));
            Session session = jsch.getSession(ssh.getAttributeValue("username"), transfer.getAttributeValue("host"),
                    Integer.parseInt(transfer.getAttributeValue("port")));
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect(10000);
            int files = 0;
            try {
                ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
                sftp.connect(10000);
                Element paths = find(component.getChild("serverData"), "paths", "name", server);
                for (Object each : paths.getChild("serverdata").getChild("mappings").getChildren("mapping")) {
                    Element mapping = (Element) each;
                    String local = mapping.getAttributeValue("local").replace("$PROJECT_DIR$", project.getBasePath());
                    files += put(sftp, new File(local), mapping.getAttributeValue("deploy"));
                }
                sftp.disconnect();
            } finally {
                session.disconnect();
            }
            return "Uploaded " + files + " files to " + server;
        } catch (ExecutionException e) {
            throw e;
        } catch (Exception e) {
            throw new ExecutionException("Upload to the deployment server failed: " + e.getMessage());
        }
    }

    private static Element root(File file) throws Exception {
        return new SAXBuilder().build(file).getRootElement();
    }

    private static Element find(Element parent, String name, String attribute, String value)
            throws ExecutionException {
        for (Object child : parent.getChildren(name)) {
            if (String.valueOf(value).equals(((Element) child).getAttributeValue(attribute))) {
                return (Element) child;
            }
        }
        throw new ExecutionException("No " + name + " with " + attribute + " " + value);
    }

    /** Puts the file, or the folder's files, at the remote path; returns the number of files put. */
    private static int put(ChannelSftp sftp, File local, String remote) throws SftpException {
        if (local.isFile()) {
            sftp.put(local.getPath(), remote);
            return 1;
        }
        try {
            sftp.stat(remote);
        } catch (SftpException e) {
            sftp.mkdir(remote);
        }
        int files = 0;
        File[] children = local.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (!EXCLUDED.contains(child.getName())) {
                files += put(sftp, child, remote + "/" + child.getName());
            }
        }
        return files;
    }
}
