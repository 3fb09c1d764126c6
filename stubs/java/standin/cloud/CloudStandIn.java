// Stand-in for the cloud the plug-in calls (not available here): IAM, the training API, the API
// gateway with its S3 calls and file server, and the notebooks' SSH, all on 127.0.0.1 only.
package standin.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in cloud. HTTPS on 127.0.0.1 (port {@code standin.https.port}, default 8443) serves IAM
 * and the training API, with requests signed by the stand-in scheme of the API-gateway SDK
 * replacement; HTTP on 127.0.0.1 (port {@code standin.gateway.port}, default 80) serves the
 * gateway ({@code http://gateway.example/csb/...}, App-ID/App-Token headers) and its file server.
 * Accounts and catalogues come from {@code standin/cloud.json} (or the file named by
 * {@code standin.data}); objects are the files of the object store's data folder
 * ({@code obs.data.dir}). Certificate, trust store, hosts file, notebook keys and the training
 * jobs, models and services ({@code state.json}, read at start) go to {@code standin.dir}.
 */
public final class CloudStandIn {
    static final ObjectMapper M = new ObjectMapper();

    static final String STORE_PASSWORD = "changeit";

    private static final Pattern AUTH = Pattern.compile("HMAC-SHA256 Access=([^,\\s]+),\\s*Signature=([0-9a-f]+)");

    private static final DateTimeFormatter SDK_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");

    private static final int MAX_BODY = 64 * 1024 * 1024;

    private static final int PAGE = 1000;

    final JsonNode data;

    final Path dir;

    final Path store;

    final int httpsPort;

    final int gatewayPort;

    final List<JsonNode> accounts = new ArrayList<>();

    final Training training;

    final Notebooks notebooks;

    private CloudStandIn(JsonNode data, Path dir, Path store, int httpsPort, int gatewayPort) throws Exception {
        this.data = data;
        this.dir = dir;
        this.store = store;
        this.httpsPort = httpsPort;
        this.gatewayPort = gatewayPort;
        data.path("accounts").forEach(accounts::add);
        this.training = new Training(this);
        this.notebooks = new Notebooks(this);
    }

    /**
     * Starts the servers and the running notebooks, prints what to type in the Settings page and
     * the host JVM's options, and keeps running.
     *
     * @param args none
     * @throws Exception when a server can not start
     */
    public static void main(String[] args) throws Exception {
        String home = System.getProperty("user.home");
        Path dir = Paths.get(System.getProperty("standin.dir", home + "/.modelarts-host/standin")).toAbsolutePath();
        Path store = Paths.get(System.getProperty("obs.data.dir", home + "/.modelarts-host/obs")).toAbsolutePath()
                .normalize();
        JsonNode data;
        String file = System.getProperty("standin.data");
        try (InputStream in = file != null ? Files.newInputStream(Paths.get(file))
                : CloudStandIn.class.getResourceAsStream("/standin/cloud.json")) {
            if (in == null) {
                throw new IOException("standin/cloud.json is not on the class path");
            }
            data = M.readTree(in);
        }
        Files.createDirectories(dir);
        Files.createDirectories(store);
        CloudStandIn cloud = new CloudStandIn(data, dir, store, Integer.getInteger("standin.https.port", 8443),
                Integer.getInteger("standin.gateway.port", 80));
        cloud.start();
    }

    private void start() throws Exception {
        makeBuckets();
        SSLContext ssl = makeCertificate();
        Files.writeString(dir.resolve("hosts"), "127.0.0.1 localhost\n127.0.0.1 gateway.example\n");
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> handle(ex, false));
        https.setExecutor(Executors.newFixedThreadPool(8));
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", gatewayPort), 50);
        gateway.createContext("/", ex -> handle(ex, true));
        gateway.setExecutor(Executors.newFixedThreadPool(8));
        notebooks.start();
        https.start();
        gateway.start();
        printSettings();
    }

    private void printSettings() {
        String endpoint = "127.0.0.1:" + httpsPort;
        StringBuilder sb = new StringBuilder("\nStand-in cloud is running (data folder " + store + ").\n");
        sb.append("Settings > ModelArts endpoints (host:port, no scheme):\n");
        sb.append("  IAM Endpoint:       ").append(endpoint).append('\n');
        sb.append("  ModelArts Endpoint: ").append(endpoint).append('\n');
        sb.append("  OBS Endpoint:       ").append(endpoint).append('\n');
        sb.append("Host JVM options:\n  -Djavax.net.ssl.trustStore=").append(dir.resolve("truststore.p12"))
                .append(" -Djavax.net.ssl.trustStorePassword=").append(STORE_PASSWORD)
                .append(" -Djavax.net.ssl.trustStoreType=PKCS12 -Djdk.net.hosts.file=").append(dir.resolve("hosts"))
                .append(" -Dobs.data.dir=").append(store).append('\n');
        sb.append("Accounts:\n");
        for (JsonNode a : accounts) {
            if (a.hasNonNull("ak")) {
                sb.append("  AK ").append(a.path("ak").asText()).append("  SK ").append(a.path("sk").asText())
                        .append("  projects:");
                a.path("projects").forEach(p -> sb.append(' ').append(p.path("name").asText()));
                sb.append('\n');
            }
            if (a.hasNonNull("app_id")) {
                sb.append("  gateway App ID ").append(a.path("app_id").asText()).append("  App Token ")
                        .append(a.path("app_token").asText()).append("  W3 account ")
                        .append(a.path("w3_account").asText()).append('\n');
            }
        }
        sb.append("Gateway: http://gateway.example/csb on 127.0.0.1:").append(gatewayPort)
                .append(gatewayPort == 80 ? "" : " (the plug-in calls port 80)").append('\n');
        sb.append(notebooks.describe());
        System.out.println(sb);
    }

    // ---------------------------------------------------------------- object store (data folder)

    /**
     * Creates the folders and regions entries of the accounts' buckets.
     */
    private void makeBuckets() throws IOException {
        Properties regions = readRegions();
        boolean changed = false;
        for (JsonNode a : accounts) {
            for (JsonNode b : a.path("buckets")) {
                Files.createDirectories(bucketDir(b.path("name").asText()));
                if (!regions.containsKey(b.path("name").asText())) {
                    regions.setProperty(b.path("name").asText(), b.path("region").asText());
                    changed = true;
                }
            }
        }
        if (changed) {
            try (Writer w = Files.newBufferedWriter(store.resolve(".regions.properties"), StandardCharsets.UTF_8)) {
                regions.store(w, "bucket=region of the object store's buckets");
            }
        }
    }

    private Properties readRegions() throws IOException {
        Properties regions = new Properties();
        Path file = store.resolve(".regions.properties");
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                regions.load(r);
            }
        }
        return regions;
    }

    Path bucketDir(String bucket) {
        // Any 2 to 63 lowercase letters, digits, dots and hyphens that start with a letter or
        // digit pass here. So "ab", "data-" and "a..b" are accepted, unlike OBS and S3, which need
        // 3 to 63 characters that also end in a letter or digit.
        if (bucket == null || !bucket.matches("[a-z0-9][a-z0-9.-]{1,62}")) {
            throw new HttpError(400, error("Obs.0400", "Invalid bucket name: " + bucket));
        }
        return store.resolve(bucket);
    }

    /**
     * The file (or folder, for a key ending in "/") of an object; never outside the bucket.
     */
    Path object(String bucket, String key) {
        Path root = bucketDir(bucket);
        // Keys are resolved as file paths, so leading slashes are dropped and "a//b", "a/./b" and
        // "a/b" all name one file. An object store keeps keys as plain strings, and these would be
        // three separate objects.
        Path p = root.resolve(key.replaceFirst("^/+", "")).normalize();
        if (!p.startsWith(root)) {
            throw new HttpError(400, error("Obs.0400", "Invalid object key: " + key));
        }
        return p;
    }

    /**
     * The data-folder path of an object-store location "/bucket/key" (also "s3://bucket/key").
     */
    Path location(String obsPath) {
        String s = obsPath.replaceFirst("^(s3|obs):/", "").replaceFirst("^/+", "");
        int slash = s.indexOf('/');
        return slash < 0 ? bucketDir(s) : object(s.substring(0, slash), s.substring(slash + 1));
    }

    /**
     * The keys under a bucket starting with the prefix, sorted; folders as keys ending in "/".
     */
    List<String> keys(String bucket, String prefix) throws IOException {
        Path root = bucketDir(bucket);
        TreeSet<String> keys = new TreeSet<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> all = Files.walk(root)) {
                all.filter(p -> !p.equals(root)).forEach(p -> {
                    // Every folder on disk is listed as a key ending in "/", even one that exists
                    // only because a deeper file was written. An S3 listing shows only keys that
                    // were actually stored.
                    String key = root.relativize(p).toString().replace('\\', '/') + (Files.isDirectory(p) ? "/" : "");
                    // A key equal to the prefix is left out, so prefix "data/" never lists "data/"
                    // itself. An S3 listing with that prefix includes an object stored under
                    // exactly that key.
                    if (key.startsWith(prefix) && !key.equals(prefix)) {
                        keys.add(key);
                    }
                });
            }
        }
        return new ArrayList<>(keys);
    }

    // ---------------------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex, boolean gateway) {
        Reply reply;
        String path = ex.getRequestURI().getRawPath();
        try {
            Req r = new Req(ex);
            reply = gateway ? gateway(r) : cloud(r);
        } catch (HttpError e) {
            reply = e.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, error("ModelArts.0001", "Internal error: " + e));
        }
        System.out.printf("%s %s %s %s -> %d%n", LocalDateTime.now().toLocalTime().withNano(0),
                gateway ? "gateway" : "https", ex.getRequestMethod(), path, reply.code);
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                ex.getResponseBody().write(reply.body);
            }
        } catch (IOException e) {
            System.out.println("Can not send the answer: " + e);
        }
    }

    /**
     * IAM and the training API over HTTPS, for a signed request.
     */
    private Reply cloud(Req r) throws Exception {
        JsonNode account = signed(r);
        String[] s = r.path.substring(1).split("/");
        if (s.length == 2 && "v3".equals(s[0]) && "projects".equals(s[1]) && "GET".equals(r.method)) {
            ArrayNode projects = M.createArrayNode();
            for (JsonNode p : account.path("projects")) {
                if (r.q("name") == null || r.q("name").equals(p.path("name").asText())) {
                    // Only each project's id and name come from the data file. Every project is
                    // reported as enabled, with the account's domain as its parent and an empty
                    // description, while IAM reports each project's own values.
                    projects.addObject().put("id", p.path("id").asText()).put("name", p.path("name").asText())
                            .put("domain_id", account.path("domain_id").asText()).put("enabled", true)
                            .put("is_domain", false).put("parent_id", account.path("domain_id").asText())
                            .put("description", "");
                }
            }
            ObjectNode body = M.createObjectNode();
            body.set("projects", projects);
            body.putObject("links").put("self", "https://127.0.0.1:" + httpsPort + r.path);
            return new Reply(200, body);
        }
        if (s.length >= 3 && "v1".equals(s[0])) {
            boolean own = false;
            for (JsonNode p : account.path("projects")) {
                own |= p.path("id").asText().equals(s[1]);
            }
            if (!own) {
                throw new HttpError(403, error("ModelArts.0203", "The project " + s[1] + " is not of this account."));
            }
            return api(r, s, account, s[1], false);
        }
        throw notFound(r);
    }

    /**
     * The training API and notebooks, for both variants: s is the path from "v1" on.
     */
    private Reply api(Req r, String[] s, JsonNode account, String project, boolean gateway) throws Exception {
        String m = r.method;
        switch (s[2]) {
            case "training-jobs":
                if (s.length == 5 && "waiting".equals(s[3]) && "job".equals(s[4])) {
                    return new Reply(200, "DELETE".equals(m) ? training.deleteWaiting(project, r.q("version_uid"))
                            : training.waiting(project, r.q("version_uid")));
                }
                if (s.length == 3) {
                    return new Reply(200, "POST".equals(m) ? training.createJob(project, r.json(), gateway)
                            : training.jobs(project, r));
                }
                return new Reply(200, training.job(project, s, r));
            case "job":
                if (s.length == 4 && "ai-engines".equals(s[3])) {
                    ObjectNode body = M.createObjectNode().put("is_success", true);
                    body.set("engines", data.path("engines"));
                    return new Reply(200, body);
                }
                if (s.length == 4 && "resource-specs".equals(s[3])) {
                    return new Reply(200, training.specs(project, r.q("engine_name")));
                }
                break;
            case "pools":
                return new Reply(200, training.pools(project, r));
            case "models":
                return new Reply(200, training.model(project, s, r));
            case "services":
                if (s.length == 4 && "specifications".equals(s[3])) {
                    ObjectNode body = M.createObjectNode();
                    body.set("specifications", data.path("inference_specifications"));
                    return new Reply(200, body);
                }
                return new Reply(200, training.service(project, s, r));
            case "notebooks":
                return new Reply(200, notebooks.api(account, s, r));
            default:
                break;
        }
        throw notFound(r);
    }

    /**
     * The gateway (http://gateway.example): training API, S3 calls, file server, dev containers.
     */
    private Reply gateway(Req r) throws Exception {
        String[] s = r.path.substring(1).split("/");
        if (r.path.startsWith("/rest/boto3/s3/")) {
            return fileServer(r, s);
        }
        JsonNode account = appAccount(r);
        if (r.path.startsWith("/csb/rest/modelarts/v1/") && s.length >= 6) {
            String[] api = Arrays.copyOfRange(s, 3, s.length);
            return api(r, api, account, "gw:" + account.path("app_id").asText() + "/" + api[1], true);
        }
        if (r.path.startsWith("/csb/rest/saas/ei/eiwizard/demanager/") && s.length == 7) {
            return new Reply(200, notebooks.devContainers(account, s[6], r));
        }
        if ("/csb/api/s3/listbuckets".equals(r.path)) {
            Properties regions = readRegions();
            ArrayNode buckets = M.createArrayNode();
            File[] dirs = store.toFile().listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
            for (File f : dirs == null ? new File[0] : dirs) {
                buckets.addObject().put("id", "s3-" + f.getName()).put("name", f.getName())
                        .put("region", regions.getProperty(f.getName(), "")).put("creationDate", f.lastModified());
            }
            ObjectNode body = M.createObjectNode().put("success", true);
            body.set("buckets", buckets);
            return new Reply(200, body);
        }
        if ("/csb/api/userconsole/get/hec/fileserver/ip/and/port".equals(r.path)) {
            bucketOfId(r.q("id"));
            return new Reply(200, M.createObjectNode().put("success", true).put("fileServerIpAndPort",
                    "http://gateway.example" + (gatewayPort == 80 ? "" : ":" + gatewayPort)));
        }
        if ("/csb/api/s3/bucket/filelist".equals(r.path)) {
            JsonNode req = M.readTree(Base64.getUrlDecoder().decode(r.q("requestbody")));
            String bucket = bucketOfId(req.path("id").asText());
            String prefix = req.path("path").asText("").replaceFirst("^/+", "");
            int size = Math.max(1, Math.min(PAGE, req.path("size").asInt(100)));
            ArrayNode objects = M.createArrayNode();
            for (String key : keys(bucket, prefix)) {
                if (objects.size() < size) {
                    Path p = object(bucket, key);
                    objects.addObject().put("key", key).put("size", Files.isDirectory(p) ? 0 : Files.size(p))
                            .put("lastModified", Files.getLastModifiedTime(p).toMillis());
                }
            }
            ObjectNode body = M.createObjectNode().put("success", true);
            body.set("objects", objects);
            return new Reply(200, body);
        }
        if ("/csb/api/s3/object/metadata".equals(r.path) && "POST".equals(r.method)) {
            String bucket = bucketOfId(r.q("id"));
            String key = r.json().path("objectKey").asText("");
            Path p = object(bucket, key);
            if (key.isEmpty() || (key.endsWith("/") ? !Files.isDirectory(p) : !Files.isRegularFile(p))) {
                return new Reply(200, M.createObjectNode().put("success", false).put("msg",
                        "ResponseStatus: Not Found, key " + key));
            }
            ObjectNode body = M.createObjectNode().put("success", true);
            body.putObject("metadata").put("ContentLength", Files.isDirectory(p) ? 0 : Files.size(p))
                    .put("LastModified", Files.getLastModifiedTime(p).toMillis());
            return new Reply(200, body);
        }
        throw notFound(r);
    }

    /**
     * The file server: list object keys, get and put an object (app token in path or query).
     */
    private Reply fileServer(Req r, String[] s) throws IOException {
        if (s.length == 6 && "list".equals(s[3])) {
            tokenAccount(r.q("apptoken"));
            String prefix = new String(Base64.getUrlDecoder().decode(r.q("objectkey")), StandardCharsets.UTF_8);
            String marker = r.q("nextmarker") == null ? "" : r.q("nextmarker");
            ArrayNode keys = M.createArrayNode();
            boolean truncated = false;
            String last = "";
            for (String key : keys(r.q("bucketid"), prefix.replaceFirst("^/+", ""))) {
                if (key.compareTo(marker) > 0) {
                    if (keys.size() == PAGE) {
                        truncated = true;
                        break;
                    }
                    keys.addObject().put("objectKey", key);
                    last = key;
                }
            }
            ObjectNode body = M.createObjectNode().put("success", true).put("truncated", truncated)
                    .put("nextmarker", truncated ? last : "");
            body.set("objectKeys", keys);
            return new Reply(200, body);
        }
        if (s.length == 8) {
            tokenAccount(s[5]);
            String key = new String(Base64.getUrlDecoder().decode(s[7]), StandardCharsets.UTF_8);
            Path p = object(s[6], key);
            if ("PUT".equals(r.method)) {
                if (!Files.isDirectory(bucketDir(s[6]))) {
                    throw new HttpError(404, M.createObjectNode().put("success", false).put("msg", "NoSuchBucket"));
                }
                // A key ending in "/" only creates a folder and the request body is dropped. S3
                // stores such a key as an object that keeps its body.
                if (key.endsWith("/")) {
                    Files.createDirectories(p);
                } else {
                    Files.createDirectories(p.getParent());
                    Files.write(p, r.body);
                }
                return new Reply(200, M.createObjectNode().put("success", true));
            }
            if (!Files.isRegularFile(p)) {
                throw new HttpError(404, M.createObjectNode().put("success", false).put("msg", "NoSuchKey: " + key));
            }
            return new Reply(200, Files.readAllBytes(p), "application/octet-stream");
        }
        throw notFound(r);
    }

    private String bucketOfId(String id) {
        if (id == null || !id.startsWith("s3-") || !Files.isDirectory(bucketDir(id.substring(3)))) {
            throw new HttpError(404, M.createObjectNode().put("success", false).put("msg", "No bucket of id " + id));
        }
        return id.substring(3);
    }

    // ------------------------------------------------------------------------------ accounts

    /**
     * The account whose AK signed the request, checked against the stand-in signature; 401 else.
     */
    private JsonNode signed(Req r) throws Exception {
        String auth = r.ex.getRequestHeaders().getFirst("Authorization");
        String date = r.ex.getRequestHeaders().getFirst("X-Sdk-Date");
        Matcher m = AUTH.matcher(auth == null ? "" : auth);
        if (!m.matches() || date == null) {
            throw unauthorized("The request is not signed.");
        }
        JsonNode account = null;
        for (JsonNode a : accounts) {
            if (m.group(1).equals(a.path("ak").asText(null))) {
                account = a;
            }
        }
        if (account == null) {
            throw unauthorized("Unknown access key " + m.group(1) + ".");
        }
        URI uri = r.ex.getRequestURI();
        String toSign = r.method + "\n" + nz(uri.getRawPath()) + "\n" + nz(uri.getRawQuery()) + "\n" + date + "\n"
                + hex(MessageDigest.getInstance("SHA-256").digest(r.body));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(account.path("sk").asText().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = hex(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                m.group(2).getBytes(StandardCharsets.UTF_8))) {
            throw unauthorized("The signature does not match (check the secret key).");
        }
        long skew;
        try {
            skew = Math.abs(LocalDateTime.parse(date, SDK_DATE).toEpochSecond(ZoneOffset.UTC)
                    - System.currentTimeMillis() / 1000);
        } catch (RuntimeException e) {
            throw unauthorized("Bad X-Sdk-Date " + date + ".");
        }
        if (skew > 15 * 60) {
            throw unauthorized("The request has expired (X-Sdk-Date " + date + ").");
        }
        return account;
    }

    /**
     * The gateway account of the App-ID and App-Token headers; 401 else.
     */
    private JsonNode appAccount(Req r) {
        String id = r.ex.getRequestHeaders().getFirst("App-ID");
        String token = r.ex.getRequestHeaders().getFirst("App-Token");
        token = token == null ? r.ex.getRequestHeaders().getFirst("csb-token") : token;
        for (JsonNode a : accounts) {
            if (id != null && id.equals(a.path("app_id").asText(null)) && a.path("app_token").asText().equals(token)) {
                return a;
            }
        }
        throw unauthorized("Wrong App ID or App Token.");
    }

    private JsonNode tokenAccount(String token) {
        for (JsonNode a : accounts) {
            if (token != null && token.equals(a.path("app_token").asText(null))) {
                return a;
            }
        }
        throw unauthorized("Wrong App Token.");
    }

    // ------------------------------------------------------------------------------- helpers

    static ObjectNode error(String code, String message) {
        return M.createObjectNode().put("is_success", false).put("success", false).put("error_code", code)
                .put("error_msg", message).put("msg", message);
    }

    private static HttpError unauthorized(String message) {
        return new HttpError(401, error("APIG.0301", "Incorrect authentication information: " + message));
    }

    private static HttpError notFound(Req r) {
        return new HttpError(404, error("APIG.0101", "No API " + r.method + " " + r.path));
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * Makes (once) the server's PKCS12 key store and the trust store with its certificate, with
     * the JDK's keytool, and returns the server's TLS context.
     */
    private SSLContext makeCertificate() throws Exception {
        Path keys = dir.resolve("server.p12");
        Path trust = dir.resolve("truststore.p12");
        if (!Files.exists(keys) || !Files.exists(trust)) {
            Files.deleteIfExists(keys);
            Files.deleteIfExists(trust);
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Path cert = dir.resolve("server.cer");
            run(keytool, "-genkeypair", "-alias", "standin-cloud", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=127.0.0.1, OU=stand-in cloud", "-ext",
                    "SAN=ip:127.0.0.1,dns:localhost", "-keystore", keys.toString(), "-storetype", "PKCS12",
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            run(keytool, "-exportcert", "-rfc", "-alias", "standin-cloud", "-keystore", keys.toString(),
                    "-storepass", STORE_PASSWORD, "-file", cert.toString());
            run(keytool, "-importcert", "-noprompt", "-alias", "standin-cloud", "-file", cert.toString(),
                    "-keystore", trust.toString(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed: " + out);
        }
    }

    /**
     * A request: method, raw path, decoded query parameters and body.
     */
    static final class Req {
        final HttpExchange ex;

        final String method;

        final String path;

        final Map<String, String> query = new LinkedHashMap<>();

        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            this.path = ex.getRequestURI().getRawPath();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            byte[] b = ex.getRequestBody().readNBytes(MAX_BODY + 1);
            if (b.length > MAX_BODY) {
                throw new HttpError(413, error("APIG.0201", "Request body too large."));
            }
            this.body = b;
        }

        String q(String name) {
            return query.get(name);
        }

        int q(String name, int dflt) {
            try {
                return query.containsKey(name) ? Integer.parseInt(query.get(name)) : dflt;
            } catch (NumberFormatException e) {
                throw new HttpError(400, error("ModelArts.0101", "Bad parameter " + name + "."));
            }
        }

        JsonNode json() {
            try {
                JsonNode n = body.length == 0 ? null : M.readTree(body);
                if (n == null || !n.isObject()) {
                    throw new IOException("no JSON object");
                }
                return n;
            } catch (IOException e) {
                throw new HttpError(400, error("ModelArts.0101", "The body is not a JSON object: " + e.getMessage()));
            }
        }
    }

    /**
     * An answer: status code, body and content type.
     */
    static final class Reply {
        final int code;

        final byte[] body;

        final String type;

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }

        Reply(int code, JsonNode json) {
            this(code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        }
    }

    /**
     * An error answer thrown from anywhere in a request.
     */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final transient Reply reply;

        HttpError(int code, JsonNode body) {
            super(body.toString());
            this.reply = new Reply(code, body);
        }
    }
}
