// Stand-in for the cloud the plug-in calls (not available here): the training API's jobs, versions
// and logs (a version runs its boot file with python3 on this machine), models and services.
package standin.cloud;

import static standin.cloud.CloudStandIn.M;
import static standin.cloud.CloudStandIn.error;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import standin.cloud.CloudStandIn.HttpError;
import standin.cloud.CloudStandIn.Req;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Training jobs and their versions per project, models and services, kept in memory and in
 * {@code state.json} of the stand-in's folder (see {@link #save()}). A version waits for one of
 * {@link #MAX_RUNNING} runner threads, then runs its boot file from the object store's data folder
 * with python3 (or, for a custom image, its boot command in a shell), its output being its log;
 * the log ends with the end marker and the status moves to successful, failed or canceled with
 * the process. Through the gateway a version waits (status 1000) while another version of the
 * project is active. Models publish and services deploy after a few seconds.
 */
final class Training {
    static final int INIT = 1;

    static final int RUNNING = 8;

    static final int KILLING = 9;

    static final int COMPLETED = 10;

    static final int FAILED = 11;

    static final int KILLED = 12;

    static final int WAITING = 1000;

    static final String LOG_END = "[Modelarts Service Log]Training completed.";

    private static final int MAX_RUNNING = 2;

    private static final int MAX_JOBS = 200;

    private static final int MAX_LOG_LINES = 100_000;

    private static final long PUBLISH_MS = 3000;

    private static final long DEPLOY_MS = 6000;

    private static final Pattern S3 = Pattern.compile("s3:/(/[^\\s'\"]*)");

    private final CloudStandIn cloud;

    private final ExecutorService runners = Executors.newFixedThreadPool(MAX_RUNNING);

    private final ScheduledExecutorService killer = Executors.newSingleThreadScheduledExecutor();

    /** Ids go on from the saved state's or the start time, so those of an earlier run are not given again. */
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() / 1000 % 1_000_000_000L);

    private final List<Job> jobs = new ArrayList<>();

    private final Map<String, ObjectNode> models = new LinkedHashMap<>();

    private final Map<String, ObjectNode> services = new LinkedHashMap<>();

    Training(CloudStandIn cloud) throws IOException {
        this.cloud = cloud;
        load();
        Runtime.getRuntime().addShutdownHook(new Thread(this::save));
    }

    /** A training job of a project. */
    private static final class Job {
        long id;

        String project;

        String name;

        String desc;

        long created;

        final List<Version> versions = new ArrayList<>();
    }

    /** A version of a job: its configuration, status, process and log. */
    private static final class Version {
        Job job;

        long id;

        String name;

        String uid = UUID.randomUUID().toString();

        String resourceId = "job" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);

        JsonNode config;

        volatile int status;

        long created;

        long started;

        long ended;

        Process process;

        Writer logFile;

        final List<String> log = new ArrayList<>();

        String logName() {
            return "modelarts-" + resourceId + "-worker-0.log";
        }
    }

    // ----------------------------------------------------------------------------------- state

    /**
     * Reads what {@link #save()} kept. A version that was queued, running or waiting when the
     * stand-in stopped comes back failed (killed, if it was stopping), its log ending with the end
     * marker.
     */
    private void load() throws IOException {
        Path file = cloud.dir.resolve("state.json");
        if (!Files.isRegularFile(file)) {
            return;
        }
        JsonNode state = M.readTree(file.toFile());
        ids.set(Math.max(ids.get(), state.path("ids").asLong()));
        for (JsonNode jn : state.path("jobs")) {
            Job j = new Job();
            j.id = jn.path("id").asLong();
            j.project = jn.path("project").asText();
            j.name = jn.path("name").asText();
            j.desc = jn.path("desc").asText();
            j.created = jn.path("created").asLong();
            jobs.add(j);
            for (JsonNode vn : jn.path("versions")) {
                Version v = new Version();
                v.job = j;
                v.id = vn.path("id").asLong();
                v.name = vn.path("name").asText();
                v.uid = vn.path("uid").asText();
                v.resourceId = vn.path("resource_id").asText();
                v.config = vn.path("config");
                v.status = vn.path("status").asInt();
                v.created = vn.path("created").asLong();
                v.started = vn.path("started").asLong();
                v.ended = vn.path("ended").asLong();
                vn.path("log").forEach(line -> v.log.add(line.asText()));
                if (v.status == INIT || v.status == RUNNING || v.status == KILLING || v.status == WAITING) {
                    v.log.add("[Modelarts Service Log]The cloud stopped before the version ended.");
                    v.log.add(LOG_END);
                    v.status = v.status == KILLING ? KILLED : FAILED;
                    v.ended = state.path("saved").asLong();
                }
                j.versions.add(v);
            }
        }
        state.path("models").fields().forEachRemaining(e -> models.put(e.getKey(), (ObjectNode) e.getValue()));
        state.path("services").fields().forEachRemaining(e -> services.put(e.getKey(), (ObjectNode) e.getValue()));
    }

    /**
     * Writes the jobs, their versions (with their logs), models and services and the id counter to
     * {@code state.json} in the stand-in's folder (a temp file, then moved over it).
     */
    synchronized void save() {
        ObjectNode state = M.createObjectNode().put("ids", ids.get()).put("saved", System.currentTimeMillis());
        ArrayNode jobList = state.putArray("jobs");
        for (Job j : jobs) {
            ArrayNode versions = jobList.addObject().put("id", j.id).put("project", j.project).put("name", j.name)
                    .put("desc", j.desc).put("created", j.created).putArray("versions");
            for (Version v : j.versions) {
                ObjectNode vn = versions.addObject().put("id", v.id).put("name", v.name).put("uid", v.uid)
                        .put("resource_id", v.resourceId).put("status", v.status).put("created", v.created)
                        .put("started", v.started).put("ended", v.ended);
                vn.set("config", v.config);
                synchronized (v.log) {
                    vn.set("log", M.valueToTree(v.log));
                }
            }
        }
        state.set("models", M.valueToTree(models));
        state.set("services", M.valueToTree(services));
        try {
            Path tmp = cloud.dir.resolve("state.json.tmp");
            M.writeValue(tmp.toFile(), state);
            Files.move(tmp, cloud.dir.resolve("state.json"), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            System.out.println("Can not save the training state: " + e);
        }
    }

    // ------------------------------------------------------------------------------------ jobs

    synchronized ObjectNode jobs(String project, Req r) {
        List<Job> list = new ArrayList<>();
        String search = r.q("search_content");
        for (Job j : jobs) {
            if (j.project.equals(project) && (search == null || j.name.contains(search))) {
                list.add(j);
            }
        }
        list.sort(Comparator.comparingLong(j -> j.created));
        if (!"asc".equals(r.q("order"))) {
            java.util.Collections.reverse(list);
        }
        int perPage = Math.max(1, r.q("per_page", 10));
        int from = Math.min(list.size(), (Math.max(1, r.q("page", 1)) - 1) * perPage);
        ArrayNode array = M.createArrayNode();
        for (Job j : list.subList(from, Math.min(list.size(), from + perPage))) {
            Version last = j.versions.get(j.versions.size() - 1);
            array.addObject().put("job_id", j.id).put("job_name", j.name).put("job_desc", j.desc)
                    .put("version_id", last.id).put("version_name", last.name).put("version_count", j.versions.size())
                    .put("status", last.status).put("create_time", j.created).put("duration", duration(last))
                    .put("engine_type", 1);
        }
        ObjectNode body = M.createObjectNode().put("is_success", true).put("job_total_count", list.size())
                .put("job_count_limit", MAX_JOBS).put("quotas", MAX_JOBS);
        body.set("jobs", array);
        return body;
    }

    synchronized ObjectNode createJob(String project, JsonNode body, boolean gateway) {
        String name = body.path("job_name").asText("");
        if (!name.matches("[A-Za-z0-9_-]{1,64}")) {
            throw bad("ModelArts.2761", "Invalid job name '" + name + "': 1 to 64 letters, digits, '-' or '_'.");
        }
        long count = 0;
        for (Job j : jobs) {
            if (j.project.equals(project) && j.name.equals(name)) {
                throw gateway ? new HttpError(500, error("ModelArts.2762", "The job name already exists: " + name))
                        : bad("ModelArts.2762", "Job name:" + name + " is existed.");
            }
            count += j.project.equals(project) ? 1 : 0;
        }
        if (count >= MAX_JOBS) {
            throw bad("ModelArts.2763", "The project has reached its limit of " + MAX_JOBS + " jobs.");
        }
        check(body.path("config"), null);
        Job j = new Job();
        j.id = ids.incrementAndGet();
        j.project = project;
        j.name = name;
        j.desc = body.path("job_desc").asText("");
        j.created = System.currentTimeMillis();
        jobs.add(j);
        return created(addVersion(j, body.path("config"), gateway));
    }

    /**
     * The calls on one job: versions list and create, version detail, stop, log names and log.
     */
    synchronized ObjectNode job(String project, String[] s, Req r) {
        Job j = null;
        for (Job each : jobs) {
            if (each.project.equals(project) && String.valueOf(each.id).equals(s[3])) {
                j = each;
            }
        }
        if (j == null || s.length < 5 || !"versions".equals(s[4])) {
            throw new HttpError(404, error("ModelArts.2764", "No training job " + s[3] + "."));
        }
        if (s.length == 5) {
            if ("POST".equals(r.method)) {
                JsonNode body = r.json();
                check(body.path("config"), j);
                return created(addVersion(j, body.path("config"), project.startsWith("gw:")));
            }
            ArrayNode versions = M.createArrayNode();
            for (int i = j.versions.size() - 1; i >= 0; i--) {
                versions.add(version(j.versions.get(i)));
            }
            ObjectNode body = M.createObjectNode().put("is_success", true).put("job_id", j.id)
                    .put("job_name", j.name).put("job_desc", j.desc).put("version_count", j.versions.size());
            body.set("versions", versions);
            return body;
        }
        Version v = null;
        for (Version each : j.versions) {
            if (String.valueOf(each.id).equals(s[5])) {
                v = each;
            }
        }
        if (v == null) {
            throw new HttpError(404, error("ModelArts.2765", "No version " + s[5] + " of job " + j.id + "."));
        }
        if (s.length == 6) {
            return version(v).put("is_success", true);
        }
        if (s.length == 7 && "stop".equals(s[6]) && "POST".equals(r.method)) {
            stop(v);
            return M.createObjectNode().put("is_success", true);
        }
        if (s.length == 7 && "aom-log".equals(s[6])) {
            return log(v, r);
        }
        if (s.length == 8 && "log".equals(s[6]) && "file-names".equals(s[7])) {
            ObjectNode body = M.createObjectNode().put("is_success", true);
            body.putArray("log_file_list").add(v.logName());
            return body;
        }
        throw new HttpError(404, error("APIG.0101", "No API " + r.method + " " + r.path));
    }

    synchronized ObjectNode waiting(String project, String uid) {
        ObjectNode body = M.createObjectNode().put("is_success", true);
        body.set("jobVersionInfo", version(byUid(project, uid)));
        return body;
    }

    synchronized ObjectNode deleteWaiting(String project, String uid) {
        Version v = byUid(project, uid);
        if (v.status != WAITING) {
            throw bad("ModelArts.2766", "The version " + uid + " is not waiting.");
        }
        v.job.versions.remove(v);
        if (v.job.versions.isEmpty()) {
            jobs.remove(v.job);
        }
        save();
        return M.createObjectNode().put("is_success", true);
    }

    private Version byUid(String project, String uid) {
        for (Job j : jobs) {
            for (Version v : j.versions) {
                if (j.project.equals(project) && v.uid.equals(uid)) {
                    return v;
                }
            }
        }
        throw new HttpError(404, error("ModelArts.2765", "No waiting job of version_uid " + uid + "."));
    }

    /**
     * Checks a version's configuration against the catalogues and the object store; 400 else.
     */
    private void check(JsonNode c, Job job) {
        if (!c.isObject()) {
            throw bad("ModelArts.2701", "config is required.");
        }
        boolean custom = !c.path("user_image_url").asText("").isEmpty();
        JsonNode engine = find("engines", "engine_id", c.path("engine_id").asText());
        if (!custom && engine == null) {
            throw bad("ModelArts.2702", "Unknown engine_id " + c.path("engine_id").asText() + ".");
        }
        if (!custom && c.path("boot_file_url").asText("").isEmpty()) {
            throw bad("ModelArts.2703", "boot_file_url is required.");
        }
        if (custom && c.path("user_command").asText("").isEmpty()) {
            throw bad("ModelArts.2703", "user_command is required with user_image_url.");
        }
        int workers = c.path("worker_server_num").asInt(0);
        String poolId = c.path("pool_id").asText("");
        if (!poolId.isEmpty()) {
            JsonNode pool = find("pools", "pool_id", poolId);
            if (pool == null) {
                throw bad("ModelArts.2704", "Unknown pool_id " + poolId + ".");
            }
            if (workers < 1 || workers > pool.path("nodes").path("running_count").asInt()) {
                throw bad("ModelArts.2705", "worker_server_num must be 1 to the pool's running nodes.");
            }
        } else {
            JsonNode spec = find("resource_specs", "spec_id", c.path("spec_id").asText());
            if (spec == null) {
                throw bad("ModelArts.2704", "Unknown spec_id " + c.path("spec_id").asText() + ".");
            }
            if (workers < 1 || workers > spec.path("max_num").asInt(1)) {
                throw bad("ModelArts.2705", "worker_server_num must be 1 to " + spec.path("max_num").asInt(1) + ".");
            }
            if (engine != null && !supports(spec, engine.path("engine_name").asText())) {
                throw bad("ModelArts.2706", "The spec " + spec.path("spec_code").asText() + " does not run "
                        + engine.path("engine_name").asText() + ".");
            }
        }
        for (String url : new String[] {"data_url", "train_url"}) {
            String path = c.path(url).asText("");
            if (!path.startsWith("/") || !Files.isDirectory(cloud.bucketDir(path.replaceFirst("^/+", "").split("/")[0]))) {
                throw bad("ModelArts.2707", url + " '" + path + "' is not in an existing bucket.");
            }
        }
        long pre = c.path("pre_version_id").asLong(0);
        if (pre != 0 && (job == null || job.versions.stream().noneMatch(v -> v.id == pre))) {
            throw bad("ModelArts.2708", "Unknown pre_version_id " + pre + ".");
        }
    }

    private Version addVersion(Job j, JsonNode config, boolean gateway) {
        Version v = new Version();
        v.job = j;
        v.id = ids.incrementAndGet();
        v.name = String.format("V%04d", j.versions.size() + 1);
        v.config = config;
        v.created = System.currentTimeMillis();
        v.status = gateway && busy(j.project, true) ? WAITING : INIT;
        j.versions.add(v);
        if (v.status == INIT) {
            runners.submit(() -> run(v));
        }
        save();
        return v;
    }

    private ObjectNode created(Version v) {
        ObjectNode n = M.createObjectNode().put("is_success", true).put("job_name", v.job.name)
                .put("status", v.status).put("create_time", v.created).put("version_uid", v.uid);
        if (v.status != WAITING) {
            n.put("job_id", v.job.id).put("version_id", v.id).put("version_name", v.name)
                    .put("resource_id", v.resourceId);
        }
        return n;
    }

    /** Whether a version of the project is queued or running (or waiting, with waiting). */
    private boolean busy(String project, boolean waiting) {
        for (Job j : jobs) {
            for (Version v : j.versions) {
                if (j.project.equals(project) && (v.status == INIT || v.status == RUNNING || v.status == KILLING
                        || waiting && v.status == WAITING)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the first waiting version of the project run once none is queued or running. */
    private void admit(String project) {
        for (Job j : jobs) {
            for (Version w : j.versions) {
                if (j.project.equals(project) && w.status == WAITING && !busy(project, false)) {
                    w.status = INIT;
                    runners.submit(() -> run(w));
                }
            }
        }
    }

    private ObjectNode version(Version v) {
        JsonNode c = v.config;
        ObjectNode n = M.createObjectNode().put("job_id", v.job.id).put("job_name", v.job.name)
                .put("job_desc", v.job.desc).put("version_id", v.id).put("version_name", v.name)
                .put("version_uid", v.uid).put("resource_id", v.resourceId).put("status", v.status)
                .put("create_time", v.created).put("start_time", v.started).put("duration", duration(v));
        for (String f : new String[] {"app_url", "boot_file_url", "data_url", "train_url", "log_url",
            "user_image_url", "user_command", "spec_id", "engine_id", "pool_id", "worker_server_num",
            "pre_version_id", "parameter"}) {
            if (c.has(f)) {
                n.set(f, c.get(f));
            }
        }
        JsonNode engine = find("engines", "engine_id", c.path("engine_id").asText());
        if (engine != null) {
            n.put("engine_name", engine.path("engine_name").asText())
                    .put("engine_version", engine.path("engine_version").asText())
                    .put("engine_type", engine.path("engine_type").asInt(1));
        }
        JsonNode pool = find("pools", "pool_id", c.path("pool_id").asText(""));
        if (pool != null) {
            n.put("pool_name", pool.path("pool_name").asText());
        } else {
            JsonNode spec = find("resource_specs", "spec_id", c.path("spec_id").asText());
            n.put("flavor_code", spec == null ? "" : spec.path("spec_code").asText());
        }
        return n;
    }

    private static long duration(Version v) {
        return v.started == 0 ? 0 : (v.ended == 0 ? System.currentTimeMillis() : v.ended) - v.started;
    }

    // ----------------------------------------------------------------------- running and logs

    /** Runs a version on a runner thread: its process's output is its log. */
    private void run(Version v) {
        synchronized (v) {
            if (v.status != INIT) {
                return;
            }
            v.status = RUNNING;
            v.started = System.currentTimeMillis();
        }
        int status = FAILED;
        try {
            String logUrl = v.config.path("log_url").asText("");
            if (logUrl.startsWith("/")) {
                Path logDir = cloud.location(logUrl);
                Files.createDirectories(logDir);
                v.logFile = Files.newBufferedWriter(logDir.resolve(v.logName()), StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            ProcessBuilder pb = command(v).redirectErrorStream(true);
            pb.environment().put("PYTHONUNBUFFERED", "1");
            log(v, "[Modelarts Service Log]Training started: " + String.join(" ", pb.command()));
            // The version runs as a local process on this machine, fed only by the files in the
            // object store's data folder, unlike the cloud service, which runs training on the
            // resources that the spec or pool names; worker_server_num is checked but starts just
            // one process here.
            Process p = pb.start();
            p.getOutputStream().close();
            synchronized (v) {
                v.process = p;
                if (v.status == KILLING) {
                    p.destroy();
                }
            }
            try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(),
                    StandardCharsets.UTF_8))) {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    log(v, line);
                }
            }
            int code = p.waitFor();
            log(v, "[Modelarts Service Log]The process exited with code " + code + ".");
            status = v.status == KILLING ? KILLED : code == 0 ? COMPLETED : FAILED;
        } catch (IOException | InterruptedException | RuntimeException e) {
            log(v, "[Modelarts Service Log]Training failed: " + e.getMessage());
            status = v.status == KILLING ? KILLED : FAILED;
        }
        finish(v, status);
    }

    /**
     * python3 with the boot file, the data and output folders and the parameters; or the custom
     * image's boot command in a shell, its s3:// locations turned into data-folder paths.
     */
    private ProcessBuilder command(Version v) throws IOException {
        JsonNode c = v.config;
        Path train = cloud.location(c.path("train_url").asText());
        Files.createDirectories(train);
        String boot = c.path("boot_file_url").asText("");
        if (boot.isEmpty()) {
            Matcher m = S3.matcher(c.path("user_command").asText());
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(cloud.location(m.group(1)).toString()
                        + (m.group(1).endsWith("/") ? "/" : "")));
            }
            m.appendTail(sb);
            return new ProcessBuilder("/bin/sh", "-c", sb.toString()).directory(cloud.store.toFile());
        }
        Path bootFile = cloud.location(boot);
        if (!Files.isRegularFile(bootFile)) {
            throw new IOException("The boot file " + boot + " is not in the object store.");
        }
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("standin.python", "python3"),
                bootFile.toString(), "--data_url=" + cloud.location(c.path("data_url").asText()) + "/",
                "--train_url=" + train + "/"));
        for (JsonNode p : c.path("parameter")) {
            cmd.add("--" + p.path("label").asText() + "=" + p.path("value").asText());
        }
        Path code = c.path("app_url").asText("").startsWith("/") ? cloud.location(c.path("app_url").asText()) : null;
        return new ProcessBuilder(cmd).directory(
                (code != null && Files.isDirectory(code) ? code : bootFile.getParent()).toFile());
    }

    private void log(Version v, String line) {
        synchronized (v.log) {
            if (v.log.size() < MAX_LOG_LINES || line.equals(LOG_END)) {
                v.log.add(line);
            } else if (v.log.size() == MAX_LOG_LINES) {
                v.log.add("[Modelarts Service Log]The log is longer than " + MAX_LOG_LINES + " lines: cut here.");
            }
            try {
                if (v.logFile != null) {
                    v.logFile.write(line + "\n");
                    v.logFile.flush();
                }
            } catch (IOException e) {
                v.logFile = null;
            }
        }
    }

    /** Ends the log with the end marker, sets the final status and admits a waiting version. */
    private void finish(Version v, int status) {
        log(v, LOG_END);
        synchronized (v.log) {
            try {
                if (v.logFile != null) {
                    v.logFile.close();
                }
            } catch (IOException e) {
                System.out.println("Can not close the log of " + v.resourceId + ": " + e);
            }
            v.logFile = null;
        }
        synchronized (this) {
            v.ended = System.currentTimeMillis();
            v.status = status;
            admit(v.job.project);
            save();
        }
    }

    private void stop(Version v) {
        synchronized (v) {
            if (v.status == RUNNING) {
                v.status = KILLING;
                if (v.process != null) {
                    Process p = v.process;
                    p.descendants().forEach(ProcessHandle::destroy);
                    p.destroy();
                    killer.schedule(() -> {
                        p.descendants().forEach(ProcessHandle::destroyForcibly);
                        p.destroyForcibly();
                    }, 5, TimeUnit.SECONDS);
                }
            } else if (v.status == INIT || v.status == WAITING) {
                v.status = KILLED;
                log(v, LOG_END);
                v.ended = System.currentTimeMillis();
                admit(v.job.project);
            }
        }
        save();
    }

    /**
     * A page of the log: from base_line on, else the first (asc) or last (desc) lines; with
     * content, lines and end_line (the line number after the last one sent).
     */
    private ObjectNode log(Version v, Req r) {
        String file = r.q("log_file");
        if (file != null && !file.equals(v.logName())) {
            throw bad("ModelArts.2767", "No log file " + file + ".");
        }
        int lines = Math.max(1, Math.min(5000, r.q("lines", 500)));
        List<String> all;
        synchronized (v.log) {
            all = new ArrayList<>(v.log);
        }
        String base = r.q("base_line");
        int from;
        if (base != null && !base.isEmpty()) {
            from = Math.max(0, Math.min(all.size(), r.q("base_line", 0)));
        } else {
            from = "desc".equals(r.q("order")) ? Math.max(0, all.size() - lines) : 0;
        }
        int to = Math.min(all.size(), from + lines);
        return M.createObjectNode().put("is_success", true).put("log_file", v.logName())
                .put("content", String.join("\n", all.subList(from, to))).put("lines", to - from)
                .put("end_line", String.valueOf(to));
    }

    // ----------------------------------------------------------------------------- catalogues

    synchronized ObjectNode specs(String project, String engineName) {
        ArrayNode specs = M.createArrayNode();
        for (JsonNode s : cloud.data.path("resource_specs")) {
            if (engineName == null || supports(s, engineName)) {
                ObjectNode spec = s.deepCopy();
                spec.remove("engines");
                spec.put("waitingJobCount", waitingCount(project, "spec_id", s.path("spec_id").asText()));
                specs.add(spec);
            }
        }
        ObjectNode body = M.createObjectNode().put("is_success", true).put("spec_total_count", specs.size());
        body.set("specs", specs);
        return body;
    }

    synchronized ObjectNode pools(String project, Req r) {
        ArrayNode pools = M.createArrayNode();
        String status = r.q("status");
        for (JsonNode p : cloud.data.path("pools")) {
            boolean match = (r.q("pool_type") == null || r.q("pool_type").equals(p.path("pool_type").asText()))
                    && (status == null || List.of(status.split("-")).contains(p.path("status").asText()))
                    && (r.q("engine_name") == null || supports(p, r.q("engine_name")));
            if (match && pools.size() < Math.max(1, r.q("per_page", 100))) {
                ObjectNode pool = p.deepCopy();
                pool.remove("engines");
                int working = 0;
                for (Job j : jobs) {
                    for (Version v : j.versions) {
                        if (v.status == RUNNING && p.path("pool_id").asText().equals(v.config.path("pool_id").asText())) {
                            working += v.config.path("worker_server_num").asInt(1);
                        }
                    }
                }
                pool.put("working_count", Math.min(working, p.path("nodes").path("running_count").asInt()));
                pool.put("waitingJobCount", waitingCount(project, "pool_id", p.path("pool_id").asText()));
                pools.add(pool);
            }
        }
        ObjectNode body = M.createObjectNode().put("is_success", true).put("count", pools.size());
        body.set("pools", pools);
        return body;
    }

    private int waitingCount(String project, String field, String value) {
        int n = 0;
        for (Job j : jobs) {
            for (Version v : j.versions) {
                n += j.project.equals(project) && v.status == WAITING
                        && value.equals(v.config.path(field).asText()) ? 1 : 0;
            }
        }
        return n;
    }

    private static boolean supports(JsonNode resource, String engineName) {
        if (!resource.has("engines")) {
            return true;
        }
        for (JsonNode e : resource.path("engines")) {
            if (e.asText().equals(engineName)) {
                return true;
            }
        }
        return false;
    }

    private JsonNode find(String catalogue, String field, String value) {
        for (JsonNode n : cloud.data.path(catalogue)) {
            if (n.path(field).asText().equals(value)) {
                return n;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------ models, services

    /** Models: import (POST), get, delete. A model publishes when its source has model/config.json. */
    synchronized ObjectNode model(String project, String[] s, Req r) {
        if (s.length == 3 && "POST".equals(r.method)) {
            JsonNode b = r.json();
            String name = b.path("model_name").asText("");
            String source = b.path("source_location").asText("");
            if (name.isEmpty() || source.isEmpty()) {
                throw bad("ModelArts.3001", "model_name and source_location are required.");
            }
            for (ObjectNode m : models.values()) {
                if (m.path("project").asText().equals(project) && m.path("model_name").asText().equals(name)
                        && m.path("model_version").asText().equals(b.path("model_version").asText())) {
                    throw bad("ModelArts.3002", "The model " + name + " " + b.path("model_version").asText()
                            + " already exists.");
                }
            }
            ObjectNode m = b.deepCopy();
            String id = UUID.randomUUID().toString();
            m.put("model_id", id).put("project", project).put("create_at", System.currentTimeMillis())
                    .put("model_status", "publishing");
            models.put(id, m);
            save();
            return M.createObjectNode().put("model_id", id);
        }
        ObjectNode m = s.length == 4 ? models.get(s[3]) : null;
        if (m == null || !m.path("project").asText().equals(project)) {
            throw new HttpError(404, error("ModelArts.3003", "No model " + (s.length > 3 ? s[3] : "") + "."));
        }
        if ("DELETE".equals(r.method)) {
            for (ObjectNode svc : services.values()) {
                if (svc.path("config").path(0).path("model_id").asText().equals(s[3])) {
                    throw bad("ModelArts.3004", "The model is used by service " + svc.path("service_name").asText());
                }
            }
            models.remove(s[3]);
            save();
            return M.createObjectNode().put("model_id", s[3]);
        }
        ObjectNode body = published(m).deepCopy();
        body.remove("project");
        return body;
    }

    /** Moves a model from publishing to published (or failed) once its time has come. */
    private ObjectNode published(ObjectNode m) {
        if ("publishing".equals(m.path("model_status").asText())
                && System.currentTimeMillis() - m.path("create_at").asLong() >= PUBLISH_MS) {
            Path source = source(m.path("source_location").asText());
            if (source != null && Files.isRegularFile(source.resolve("model/config.json"))) {
                m.put("model_status", "published");
            } else {
                m.put("model_status", "failed").put("failed_msg", "model/config.json is missing in "
                        + m.path("source_location").asText());
            }
            save();
        }
        return m;
    }

    /** The data-folder path of https://bucket.host/key, obs://bucket/key or /bucket/key. */
    private Path source(String url) {
        try {
            if (url.startsWith("/") || url.startsWith("obs:")) {
                return cloud.location(url);
            }
            String rest = url.replaceFirst("^[a-z]+://", "");
            String host = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
            String key = rest.contains("/") ? rest.substring(rest.indexOf('/') + 1) : "";
            String bucket = host.contains(".") ? host.substring(0, host.indexOf('.')) : host;
            java.io.File[] dirs = cloud.store.toFile().listFiles(java.io.File::isDirectory);
            for (java.io.File d : dirs == null ? new java.io.File[0] : dirs) {
                if (host.startsWith(d.getName() + ".") && d.getName().length() > bucket.length()) {
                    bucket = d.getName();
                }
            }
            return cloud.object(bucket, key);
        } catch (HttpError e) {
            return null;
        }
    }

    /** Services: create (POST), list, get. A service deploys, then runs. */
    synchronized ObjectNode service(String project, String[] s, Req r) {
        if (s.length == 3 && "POST".equals(r.method)) {
            JsonNode b = r.json();
            String name = b.path("service_name").asText("");
            JsonNode config = b.path("config").path(0);
            if (name.isEmpty() || !config.isObject()) {
                throw bad("ModelArts.3501", "service_name and config are required.");
            }
            for (ObjectNode svc : services.values()) {
                if (svc.path("project").asText().equals(project) && svc.path("service_name").asText().equals(name)) {
                    throw bad("ModelArts.3502", "The service name " + name + " already exists.");
                }
            }
            ObjectNode model = models.get(config.path("model_id").asText());
            if (model == null || !model.path("project").asText().equals(project)
                    || !"published".equals(published(model).path("model_status").asText())) {
                throw bad("ModelArts.3503", "The model " + config.path("model_id").asText() + " is not published.");
            }
            JsonNode spec = find("inference_specifications", "specification", config.path("specification").asText());
            if (spec == null || !spec.path("is_open").asBoolean() || config.path("instance_count").asInt(0) < 1) {
                throw bad("ModelArts.3504", "Unknown specification " + config.path("specification").asText()
                        + " or no instance.");
            }
            ObjectNode svc = b.deepCopy();
            String id = UUID.randomUUID().toString();
            svc.put("service_id", id).put("project", project).put("created_at", System.currentTimeMillis());
            services.put(id, svc);
            save();
            ObjectNode body = M.createObjectNode().put("service_id", id);
            body.putArray("resource_ids");
            return body;
        }
        if (s.length == 3) {
            ArrayNode list = M.createArrayNode();
            for (ObjectNode svc : services.values()) {
                if (svc.path("project").asText().equals(project)) {
                    list.add(serviceJson(svc));
                }
            }
            ObjectNode body = M.createObjectNode().put("total_count", list.size()).put("count", list.size());
            body.set("services", list);
            return body;
        }
        ObjectNode svc = services.get(s[3]);
        if (svc == null || !svc.path("project").asText().equals(project) || s.length != 4) {
            throw new HttpError(404, error("ModelArts.3505", "No service " + s[3] + "."));
        }
        return serviceJson(svc);
    }

    private ObjectNode serviceJson(ObjectNode svc) {
        long elapsed = System.currentTimeMillis() - svc.path("created_at").asLong();
        ObjectNode n = svc.deepCopy();
        n.remove("project");
        return n.put("status", elapsed < DEPLOY_MS ? "deploying" : "running")
                .put("progress", Math.min(100, (int) (elapsed * 100 / DEPLOY_MS)))
                .put("access_address", "https://127.0.0.1:" + cloud.httpsPort + "/v1/infers/"
                        + svc.path("service_id").asText());
    }

    private static HttpError bad(String code, String message) {
        return new HttpError(400, error(code, message));
    }
}
