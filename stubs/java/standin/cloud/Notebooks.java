// Stand-in for the cloud the plug-in calls (not available here): notebooks (dev containers) that
// start and stop, each running one with an SSH endpoint on 127.0.0.1 (Apache MINA SSHD).
package standin.cloud;

import static standin.cloud.CloudStandIn.M;
import static standin.cloud.CloudStandIn.error;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import standin.cloud.CloudStandIn.HttpError;
import standin.cloud.CloudStandIn.Req;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.FileKeyPairProvider;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * The notebooks of the data file. Each has a key pair whose private key is written to
 * {@code <standin.dir>/keys/<name>.pem} (PKCS#1 PEM, kept across runs) and a file system
 * {@code <standin.dir>/notebooks/<name>} whose home folder /home/ma-user holds {@code work/} (holding
 * the image's training script {@code distributed_train.py}, from this stand-in's resources) and one
 * conda environment {@code anaconda3/envs/<conda_env>} whose {@code bin/python} links to this
 * machine's python3. While a notebook runs, user {@code ma-user} logs in with its key on its port;
 * commands run in bash in {@code work/}, with /home/ma-user read as the home folder and the stand-in
 * {@code conda} first on the PATH, and SFTP serves the notebook's file system.
 */
final class Notebooks {
    private static final long STEP_MS = 2000;

    private final CloudStandIn cloud;

    private final List<Nb> notebooks = new ArrayList<>();

    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2);

    private SimpleGeneratorHostKeyProvider hostKeys;

    private Path bin;

    Notebooks(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    /** One notebook and its state. */
    private static final class Nb {
        JsonNode data;

        String id;

        String name;

        int port;

        volatile String status;

        KeyPair keys;

        Path keyFile;

        Path home;

        SshServer sshd;

        ScheduledFuture<?> autoStop;

        long leaseStart;

        long duration;

        String keyPairName() {
            return "KeyPair-" + name;
        }

        String uri() {
            return "ssh://ma-user@127.0.0.1:" + port;
        }
    }

    /** Makes keys, homes and the stand-in conda, and starts the notebooks that run. */
    void start() throws Exception {
        hostKeys = new SimpleGeneratorHostKeyProvider(cloud.dir.resolve("ssh_host_key"));
        hostKeys.setAlgorithm(KeyUtils.RSA_ALGORITHM);
        bin = cloud.dir.resolve("bin");
        Files.createDirectories(bin);
        Path conda = bin.resolve("conda");
        Files.writeString(conda, "#!/bin/sh\n"
                + "# Stand-in conda of the stand-in cloud's notebooks: lists the environments under\n"
                + "# $HOME/anaconda3/envs by their paths on the notebook, as \"conda info -e\" does.\n"
                + "if [ \"$1 $2\" = \"info -e\" ] || [ \"$1 $2\" = \"info --envs\" ] || [ \"$1 $2\" = \"env list\" ]; then\n"
                + "  echo \"# conda environments:\"\n  echo \"#\"\n"
                + "  for d in \"$HOME\"/anaconda3/envs/*/; do\n    d=${d%/}\n"
                + "    [ -x \"$d/bin/python\" ] && printf '%-24s %s\\n' \"$(basename \"$d\")\" \\\n"
                + "      \"/home/ma-user/anaconda3/envs/$(basename \"$d\")\"\n  done\n"
                + "  exit 0\nfi\necho \"conda (stand-in): only 'conda info -e' is available\" >&2\nexit 1\n");
        conda.toFile().setExecutable(true);
        String python = realPython();
        Path keysDir = Files.createDirectories(cloud.dir.resolve("keys"));
        byte[] trainScript;
        try (InputStream in = Notebooks.class.getResourceAsStream("/standin/notebook/distributed_train.py")) {
            trainScript = in.readAllBytes();
        }
        for (JsonNode n : cloud.data.path("notebooks")) {
            Nb nb = new Nb();
            nb.data = n;
            nb.id = n.path("id").asText();
            nb.name = n.path("name").asText();
            nb.port = n.path("ssh_port").asInt() + Integer.getInteger("standin.ssh.port.offset", 0);
            nb.status = "STOPPED";
            nb.keyFile = keysDir.resolve(nb.name + ".pem");
            nb.keys = keyPair(nb.keyFile);
            nb.home = cloud.dir.resolve("notebooks").resolve(nb.name).resolve("home/ma-user");
            Files.createDirectories(nb.home.resolve("work"));
            Files.write(nb.home.resolve("work/distributed_train.py"), trainScript);
            Path envBin = Files.createDirectories(nb.home.resolve("anaconda3/envs")
                    .resolve(n.path("conda_env").asText("python3")).resolve("bin"));
            for (String link : new String[] {"python", "python3"}) {
                Files.deleteIfExists(envBin.resolve(link));
                Files.createSymbolicLink(envBin.resolve(link), Paths.get(python));
            }
            notebooks.add(nb);
            if ("RUNNING".equals(n.path("status").asText())) {
                startSsh(nb);
                nb.status = "RUNNING";
                nb.leaseStart = System.currentTimeMillis();
            }
        }
    }

    String describe() {
        StringBuilder sb = new StringBuilder("Notebooks:\n");
        for (Nb nb : notebooks) {
            sb.append("  ").append(nb.name).append(" (").append(nb.status).append(")  ").append(nb.uri())
                    .append("  key ").append(nb.keyFile).append('\n');
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------------------ the APIs

    /** The notebook API: list, get, start, stop; s is the path from "v1" on. */
    synchronized ObjectNode api(JsonNode account, String[] s, Req r) {
        if (s.length == 3 && "GET".equals(r.method)) {
            ArrayNode data = M.createArrayNode();
            for (Nb nb : notebooks) {
                if (owns(account, nb)) {
                    data.add(hec(nb));
                }
            }
            ObjectNode body = M.createObjectNode().put("current", 0).put("pages", 1).put("size", data.size())
                    .put("total", data.size());
            body.set("data", data);
            return body;
        }
        Nb nb = notebook(account, s.length > 3 ? s[3] : "");
        if (s.length == 4 && "GET".equals(r.method)) {
            return hec(nb);
        }
        if (s.length == 5 && "POST".equals(r.method)) {
            action(nb, s[4], r.q("duration", 0));
            return hec(nb);
        }
        throw new HttpError(404, error("APIG.0101", "No API " + r.method + " " + r.path));
    }

    /** The gateway's dev-container calls: list, notebook, action. */
    synchronized ObjectNode devContainers(JsonNode account, String call, Req r) {
        ObjectNode body = M.createObjectNode().put("success", true);
        if ("list".equals(call) && "POST".equals(r.method)) {
            String user = r.json().path("user_id").asText("");
            ArrayNode list = body.putArray("notebooks");
            for (Nb nb : notebooks) {
                if (owns(account, nb) && (user.isEmpty() || user.equals(account.path("w3_account").asText()))) {
                    list.addObject().put("id", nb.id).put("name", nb.name).put("status", nb.status)
                            .put("flavor", nb.data.path("flavor").asText())
                            .put("profile_id", nb.data.path("image").path("id").asText())
                            .put("profile_name", nb.data.path("image").path("description").asText())
                            .put("keypair_name", nb.keyPairName()).put("url", nb.uri())
                            .put("creator", account.path("w3_account").asText());
                }
            }
            return body.put("total", list.size());
        }
        Nb nb = notebook(account, r.q("id") == null ? "" : r.q("id"));
        if ("notebook".equals(call) && "GET".equals(r.method)) {
            body.putObject("result").put("id", nb.id).put("name", nb.name).put("status", nb.status)
                    .put("flavor", nb.data.path("flavor").asText()).put("instance_id", nb.id + "0")
                    .put("image_name", nb.data.path("image").path("description").asText())
                    .put("keypair_name", nb.keyPairName()).put("access_url", nb.uri());
            return body;
        }
        if ("action".equals(call) && "POST".equals(r.method)) {
            JsonNode b = r.json();
            JsonNode autoStop = b.path("options").path("auto_stop");
            action(nb, b.path("action").asText(), autoStop.path("enable").asBoolean() ? autoStop.path("duration")
                    .asLong() : 0);
            return body;
        }
        throw new HttpError(404, error("APIG.0101", "No API " + r.method + " " + r.path));
    }

    private boolean owns(JsonNode account, Nb nb) {
        for (JsonNode name : account.path("notebooks")) {
            if (name.asText().equals(nb.name)) {
                return true;
            }
        }
        return false;
    }

    private Nb notebook(JsonNode account, String id) {
        for (Nb nb : notebooks) {
            if (nb.id.equals(id) && owns(account, nb)) {
                return nb;
            }
        }
        throw new HttpError(404, error("ModelArts.6404", "No notebook " + id + "."));
    }

    private ObjectNode hec(Nb nb) {
        ObjectNode n = M.createObjectNode().put("id", nb.id).put("name", nb.name)
                .put("description", nb.data.path("description").asText("")).put("status", nb.status)
                .put("flavor", nb.data.path("flavor").asText()).put("feature", "NOTEBOOK");
        n.set("image", nb.data.path("image"));
        ObjectNode ssh = n.putArray("endpoints").addObject().put("service", "SSH").put("uri", nb.uri());
        ssh.putArray("key_pair_names").add(nb.keyPairName());
        ssh.putArray("allowed_access_ips").add("127.0.0.1");
        n.putObject("lease").put("enable", nb.duration > 0).put("duration", nb.duration)
                .put("create_at", nb.leaseStart);
        return n;
    }

    /** Starts (STOPPED, STARTING, RUNNING) or stops (RUNNING, STOPPING, STOPPED) a notebook. */
    private synchronized void action(Nb nb, String action, long durationMs) {
        if ("start".equals(action) && "STOPPED".equals(nb.status)) {
            nb.status = "STARTING";
            timer.schedule(() -> {
                try {
                    startSsh(nb);
                    nb.status = "RUNNING";
                    nb.leaseStart = System.currentTimeMillis();
                    nb.duration = durationMs;
                    if (durationMs > 0) {
                        nb.autoStop = timer.schedule(() -> action(nb, "stop", 0), durationMs, TimeUnit.MILLISECONDS);
                    }
                } catch (IOException e) {
                    System.out.println("Notebook " + nb.name + " can not listen on port " + nb.port + ": " + e);
                    nb.status = "STOPPED";
                }
            }, STEP_MS, TimeUnit.MILLISECONDS);
        } else if ("stop".equals(action) && "RUNNING".equals(nb.status)) {
            nb.status = "STOPPING";
            if (nb.autoStop != null) {
                nb.autoStop.cancel(false);
            }
            timer.schedule(() -> {
                try {
                    nb.sshd.stop(true);
                } catch (IOException e) {
                    System.out.println("Notebook " + nb.name + ": " + e);
                }
                nb.status = "STOPPED";
                nb.duration = 0;
            }, STEP_MS / 2, TimeUnit.MILLISECONDS);
        } else {
            throw new HttpError(400, error("ModelArts.6405", "Can not " + action + " notebook " + nb.name
                    + " while it is " + nb.status + "."));
        }
    }

    // ----------------------------------------------------------------------------------- SSH

    private void startSsh(Nb nb) throws IOException {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(nb.port);
        sshd.setKeyPairProvider(hostKeys);
        sshd.setPasswordAuthenticator(null);
        sshd.setKeyboardInteractiveAuthenticator(null);
        sshd.setPublickeyAuthenticator((user, key, session) -> "ma-user".equals(user)
                && KeyUtils.compareKeys(key, nb.keys.getPublic()));
        sshd.setCommandFactory((channel, command) -> new LocalCommand(nb, command));
        sshd.setShellFactory(channel -> new LocalCommand(nb, "exec bash -i"));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(nb.home.getParent().getParent()));
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshd.start();
        nb.sshd = sshd;
    }

    /** A received command, run by bash on this machine in the notebook's home. */
    private final class LocalCommand implements Command {
        private final Nb nb;

        private final String command;

        private InputStream in;

        private OutputStream out;

        private OutputStream err;

        private ExitCallback exit;

        private Process process;

        LocalCommand(Nb nb, String command) {
            this.nb = nb;
            this.command = command;
        }

        @Override
        public void start(ChannelSession channel, Environment env) throws IOException {
            ProcessBuilder pb = new ProcessBuilder("/bin/bash", "-c",
                    command.replace("/home/ma-user", nb.home.toString()));
            pb.directory(nb.home.resolve("work").toFile());
            Map<String, String> e = pb.environment();
            e.put("HOME", nb.home.toString());
            e.put("USER", "ma-user");
            e.put("PATH", bin + ":" + e.getOrDefault("PATH", "/usr/bin:/bin"));
            process = pb.start();
            Thread stdout = pump(process.getInputStream(), out, false);
            Thread stderr = pump(process.getErrorStream(), err, false);
            pump(in, process.getOutputStream(), true);
            Thread waiter = new Thread(() -> {
                int code = -1;
                try {
                    code = process.waitFor();
                    stdout.join();
                    stderr.join();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                exit.onExit(code);
            }, "notebook-" + nb.name);
            waiter.setDaemon(true);
            waiter.start();
        }

        @Override
        public void destroy(ChannelSession channel) {
            if (process != null) {
                process.descendants().forEach(ProcessHandle::destroyForcibly);
                process.destroyForcibly();
            }
        }

        @Override
        public void setExitCallback(ExitCallback callback) {
            exit = callback;
        }

        @Override
        public void setInputStream(InputStream stream) {
            in = stream;
        }

        @Override
        public void setOutputStream(OutputStream stream) {
            out = stream;
        }

        @Override
        public void setErrorStream(OutputStream stream) {
            err = stream;
        }
    }

    private static Thread pump(InputStream from, OutputStream to, boolean closeTo) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            try {
                for (int n = from.read(buf); n >= 0; n = from.read(buf)) {
                    to.write(buf, 0, n);
                    to.flush();
                }
                if (closeTo) {
                    to.close();
                }
            } catch (IOException e) {
                // the channel or the process has gone: nothing more to copy
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    // ---------------------------------------------------------------------------------- keys

    /**
     * The key pair of the PEM file, or a new RSA key pair written there as PKCS#1 PEM.
     */
    private static KeyPair keyPair(Path pem) throws Exception {
        if (Files.isRegularFile(pem)) {
            Iterator<KeyPair> keys = new FileKeyPairProvider(pem).loadKeys(null).iterator();
            if (keys.hasNext()) {
                return keys.next();
            }
        }
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair kp = gen.generateKeyPair();
        // PKCS#8 PrivateKeyInfo is SEQUENCE { version, algorithm, OCTET STRING { PKCS#1 key } }.
        byte[] p8 = kp.getPrivate().getEncoded();
        int[] pos = {0};
        derLength(p8, pos);
        for (int skip = 0; skip < 2; skip++) {
            int len = derLength(p8, pos);
            pos[0] += len;
        }
        int len = derLength(p8, pos);
        byte[] pkcs1 = Arrays.copyOfRange(p8, pos[0], pos[0] + len);
        String text = "-----BEGIN RSA PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(pkcs1)
                + "\n-----END RSA PRIVATE KEY-----\n";
        Files.writeString(pem, text);
        try {
            Files.setPosixFilePermissions(pem, PosixFilePermissions.fromString("rw-------"));
        } catch (UnsupportedOperationException e) {
            pem.toFile().setReadable(false, false);
            pem.toFile().setReadable(true, true);
        }
        return kp;
    }

    /** Reads the tag and length of a DER item at pos, leaving pos at its content. */
    private static int derLength(byte[] d, int[] pos) {
        pos[0]++;
        int len = d[pos[0]++] & 0xff;
        if (len > 127) {
            int n = len & 0x7f;
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (d[pos[0]++] & 0xff);
            }
        }
        return len;
    }

    /** The real executable of the machine's python3 (not a shim). */
    private static String realPython() throws IOException, InterruptedException {
        Process p = new ProcessBuilder(System.getProperty("standin.python", "python3"), "-c",
                "import sys; print(sys.executable)").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (p.waitFor() != 0 || out.isEmpty()) {
            throw new IOException("python3 is not on the PATH: " + out);
        }
        return out;
    }
}
