// Stand-in for the object-store SDK (com.obs.services; the real SDK is not used here): the client,
// working on local folders instead of the network.
package com.obs.services;

import com.obs.services.exception.ObsException;
import com.obs.services.model.GetObjectRequest;
import com.obs.services.model.ListBucketsRequest;
import com.obs.services.model.ListObjectsRequest;
import com.obs.services.model.ObjectListing;
import com.obs.services.model.ObjectMetadata;
import com.obs.services.model.ObsBucket;
import com.obs.services.model.ObsObject;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * Object-store client. Buckets are the sub-folders of one data folder (system property
 * {@code obs.data.dir}, default {@code ${user.home}/.modelarts-host/obs}); an object is the file at
 * its key path under {@code <data dir>/<bucket>/}, and a key ending in "/" is a folder marker, that
 * is a directory. Bucket regions are kept in {@code <data dir>/.regions.properties}
 * (bucket=region). The endpoint, AK and SK are kept; nothing goes over the network.
 */
public class ObsClient implements Closeable {
    private static final long DEFAULT_INTERVAL = 100 * 1024L;

    private final String accessKey;
    private final String secretKey;
    private final ObsConfiguration config;
    private final Path dataDir;

    public ObsClient(String accessKey, String secretKey, ObsConfiguration config) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.config = config == null ? new ObsConfiguration() : config;
        this.dataDir = new File(System.getProperty("obs.data.dir",
                System.getProperty("user.home") + "/.modelarts-host/obs")).toPath().toAbsolutePath().normalize();
    }

    public ObsClient(String accessKey, String secretKey, String endPoint) {
        this(accessKey, secretKey, new ObsConfiguration());
        config.setEndPoint(endPoint);
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public ObsConfiguration getConfiguration() {
        return config;
    }

    /**
     * Lists the buckets by name; with {@code queryLocation} each carries its region from the
     * regions file, or the client's own region (see {@link #getRegion()}) when it has no entry.
     */
    public List<ObsBucket> listBuckets(ListBucketsRequest request) {
        List<ObsBucket> ret = new ArrayList<>();
        File[] dirs = dataDir.toFile().listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
        if (dirs == null) {
            return ret;
        }
        Properties regions = new Properties();
        Path regionsFile = dataDir.resolve(".regions.properties");
        if (Files.isRegularFile(regionsFile)) {
            try (Reader reader = Files.newBufferedReader(regionsFile, StandardCharsets.UTF_8)) {
                regions.load(reader);
            } catch (IOException e) {
                throw new ObsException("Can not read bucket regions: " + e.getMessage(), 500, "InternalError", e);
            }
        }
        TreeSet<String> names = new TreeSet<>();
        for (File dir : dirs) {
            names.add(dir.getName());
        }
        for (String name : names) {
            ObsBucket bucket = new ObsBucket(name, null);
            bucket.setCreationDate(new Date(dataDir.resolve(name).toFile().lastModified()));
            if (request != null && request.isQueryLocation()) {
                bucket.setLocation(regions.getProperty(name, getRegion()).trim());
            }
            ret.add(bucket);
        }
        return ret;
    }

    /**
     * The client's own region, read from an endpoint of the form {@code [https://]obs.<region>.<domain>};
     * "" when the endpoint has no region in it.
     */
    public String getRegion() {
        String host = config.getEndPoint().replaceFirst("^[a-zA-Z]+://", "").replaceFirst("[:/].*$", "");
        String[] labels = host.split("\\.");
        return labels.length > 2 && "obs".equals(labels[0]) ? labels[1] : "";
    }

    public boolean headBucket(String bucketName) {
        return bucketName != null && isBucketName(bucketName) && Files.isDirectory(dataDir.resolve(bucketName));
    }

    public PutObjectResult putObject(String bucketName, String objectKey, InputStream input) {
        return putObject(new PutObjectRequest(bucketName, objectKey, input));
    }

    public PutObjectResult putObject(String bucketName, String objectKey, File file) {
        return putObject(new PutObjectRequest(bucketName, objectKey, file));
    }

    /**
     * Writes the file or stream to the object's path (the stream is closed). A key ending in "/"
     * makes a directory and its content is ignored.
     */
    public PutObjectResult putObject(PutObjectRequest request) {
        Path path = objectPath(request.getBucketName(), request.getObjectKey());
        File file = request.getFile();
        InputStream source = request.getInput();
        try {
            if (request.getObjectKey().endsWith("/")) {
                if (source != null) {
                    source.close();
                }
                Files.createDirectories(path);
                return new PutObjectResult(request.getBucketName(), request.getObjectKey(), 0);
            }
            if (file == null && source == null) {
                throw new ObsException("No file or stream to upload.", 400, "InvalidArgument");
            }
            Files.createDirectories(path.getParent());
            long total = file != null ? file.length() : -1;
            InputStream raw = file != null ? new FileInputStream(file) : source;
            try (InputStream in = track(raw, total, request.getProgressListener(), request.getProgressInterval())) {
                long size = Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
                return new PutObjectResult(request.getBucketName(), request.getObjectKey(), size);
            }
        } catch (IOException e) {
            throw new ObsException("Can not store object " + request.getObjectKey() + ": " + e, 500,
                    "InternalError", e);
        }
    }

    public ObsObject getObject(String bucketName, String objectKey) {
        return getObject(new GetObjectRequest(bucketName, objectKey));
    }

    /**
     * The object with its metadata and an open content stream (empty for a folder marker).
     */
    public ObsObject getObject(GetObjectRequest request) {
        String key = request.getObjectKey();
        ObjectMetadata metadata = getObjectMetadata(request.getBucketName(), key);
        Path path = objectPath(request.getBucketName(), key);
        InputStream content;
        try {
            content = key.endsWith("/") ? new ByteArrayInputStream(new byte[0])
                    : Files.newInputStream(path);
        } catch (IOException e) {
            throw new ObsException("Can not read object " + key + ": " + e, 500, "InternalError", e);
        }
        return new ObsObject(request.getBucketName(), key, metadata,
                track(content, metadata.getContentLength(), request.getProgressListener(),
                        request.getProgressInterval()));
    }

    /**
     * Size, last modification time and content type; 404 "NoSuchKey" when there is no such object.
     */
    public ObjectMetadata getObjectMetadata(String bucketName, String objectKey) {
        Path path = objectPath(bucketName, objectKey);
        boolean marker = objectKey.endsWith("/");
        if (marker ? !Files.isDirectory(path) : !Files.isRegularFile(path)) {
            throw new ObsException("The specified key does not exist: " + objectKey, 404, "NoSuchKey");
        }
        return metadata(path, marker);
    }

    public boolean doesObjectExist(String bucketName, String objectKey) {
        try {
            getObjectMetadata(bucketName, objectKey);
            return true;
        } catch (ObsException e) {
            if (e.getResponseCode() == 404) {
                return false;
            }
            throw e;
        }
    }

    /**
     * Keys in key order that start with the prefix and come after the marker, at most maxKeys;
     * every directory under the bucket is listed as a folder marker "dir/".
     */
    public ObjectListing listObjects(ListObjectsRequest request) {
        String bucketName = request.getBucketName();
        Path root = bucketDir(bucketName);
        String prefix = request.getPrefix() == null ? "" : request.getPrefix();
        String marker = request.getMarker();
        int maxKeys = request.getMaxKeys() <= 0 ? 1000 : request.getMaxKeys();
        // Only the folder holding the prefix needs to be walked.
        Path start = root.resolve(prefix.substring(0, Math.max(0, prefix.lastIndexOf('/')))).normalize();
        TreeSet<String> keys = new TreeSet<>();
        if (start.startsWith(root) && Files.isDirectory(start)) {
            try (Stream<Path> walk = Files.walk(start)) {
                walk.filter(p -> !p.equals(root)).forEach(p -> {
                    String key = root.relativize(p).toString().replace(File.separatorChar, '/')
                            + (Files.isDirectory(p) ? "/" : "");
                    if (key.startsWith(prefix) && (marker == null || key.compareTo(marker) > 0)) {
                        keys.add(key);
                    }
                });
            } catch (IOException | RuntimeException e) {
                throw new ObsException("Can not list bucket " + bucketName + ": " + e, 500, "InternalError", e);
            }
        }
        List<ObsObject> objects = new ArrayList<>();
        String last = null;
        for (String key : keys) {
            if (objects.size() == maxKeys) {
                break;
            }
            objects.add(new ObsObject(bucketName, key, metadata(root.resolve(key), key.endsWith("/")), null));
            last = key;
        }
        boolean truncated = keys.size() > maxKeys;
        return new ObjectListing(objects, bucketName, prefix, marker, truncated, truncated ? last : null);
    }

    @Override
    public void close() throws IOException {
        // Nothing is held open between calls.
    }

    private static ObjectMetadata metadata(Path path, boolean marker) {
        File file = path.toFile();
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(marker ? 0L : file.length());
        metadata.setLastModified(new Date(file.lastModified()));
        // The type is guessed from the file name on each call, whereas the OBS service returns the
        // content type stored with the object at upload.
        String type = marker ? null : URLConnection.guessContentTypeFromName(file.getName());
        metadata.setContentType(type == null ? "application/octet-stream" : type);
        return metadata;
    }

    private static boolean isBucketName(String name) {
        return !name.isEmpty() && !name.startsWith(".") && !name.contains("/") && !name.contains("\\");
    }

    private Path bucketDir(String bucketName) {
        if (bucketName == null || !isBucketName(bucketName)) {
            throw new ObsException("Invalid bucket name: " + bucketName, 400, "InvalidBucketName");
        }
        Path dir = dataDir.resolve(bucketName);
        if (!Files.isDirectory(dir)) {
            throw new ObsException("The specified bucket does not exist: " + bucketName, 404, "NoSuchBucket");
        }
        return dir;
    }

    private Path objectPath(String bucketName, String objectKey) {
        Path root = bucketDir(bucketName);
        // Keys are resolved and normalized as file paths, so "a/../b" names the same object as
        // "b", and a key leading out of the bucket is rejected with 400. In the OBS service, a key
        // is an opaque string.
        Path path = objectKey == null || objectKey.isEmpty() ? root : root.resolve(objectKey).normalize();
        if (!path.startsWith(root) || path.equals(root)) {
            throw new ObsException("Invalid object key: " + objectKey, 400, "InvalidObjectName");
        }
        return path;
    }

    private static InputStream track(InputStream in, long total, ProgressListener listener, long interval) {
        return listener == null ? in : new ProgressInputStream(in, total, listener,
                interval > 0 ? interval : DEFAULT_INTERVAL);
    }

    /**
     * Tells the listener each time another {@code interval} bytes have been read, and once at the
     * end.
     */
    private static final class ProgressInputStream extends FilterInputStream {
        private final long total;
        private final ProgressListener listener;
        private final long interval;
        private long done;
        private long next;
        private boolean ended;

        ProgressInputStream(InputStream in, long total, ProgressListener listener, long interval) {
            super(in);
            this.total = total;
            this.listener = listener;
            this.interval = interval;
            this.next = interval;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            count(b < 0 ? -1 : 1);
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            count(n);
            return n;
        }

        private void count(int n) {
            if (n < 0) {
                if (!ended) {
                    ended = true;
                    listener.progressChanged(new ProgressStatus(done, total < 0 ? done : total));
                }
                return;
            }
            done += n;
            if (done >= next) {
                next = (done / interval + 1) * interval;
                if (total < 0 || done < total) {
                    listener.progressChanged(new ProgressStatus(done, total));
                }
            }
        }
    }
}
