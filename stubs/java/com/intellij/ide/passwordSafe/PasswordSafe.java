// Stand-in for the IntelliJ Platform API (the host IDE, not available here): password store.
package com.intellij.ide.passwordSafe;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.Credentials;
import com.intellij.openapi.application.PathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Keeps credentials by service name in {@code <config>/credentials.properties} (readable by the
 * owner only; not encrypted).
 */
public class PasswordSafe {
    private static final PasswordSafe INSTANCE = new PasswordSafe();

    public static PasswordSafe getInstance() {
        return INSTANCE;
    }

    private static File file() {
        return new File(PathManager.getConfigPath(), "credentials.properties");
    }

    private synchronized Properties load() {
        Properties properties = new Properties();
        File file = file();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return properties;
    }

    public Credentials get(CredentialAttributes attributes) {
        Properties properties = load();
        String key = attributes.getServiceName();
        String password = properties.getProperty(key + ".password");
        return password == null ? null : new Credentials(properties.getProperty(key + ".user"), password);
    }

    public String getPassword(CredentialAttributes attributes) {
        Credentials credentials = get(attributes);
        return credentials == null ? null : credentials.getPasswordAsString();
    }

    /**
     * Each call rereads the file, then rewrites all of it. The platform keeps credentials in its
     * own credential store, such as the system keychain, not in a plain properties file.
     */
    public synchronized void set(CredentialAttributes attributes, Credentials credentials) {
        Properties properties = load();
        String key = attributes.getServiceName();
        properties.remove(key + ".user");
        properties.remove(key + ".password");
        if (credentials != null) {
            if (credentials.getUserName() != null) {
                properties.setProperty(key + ".user", credentials.getUserName());
            }
            if (credentials.getPasswordAsString() != null) {
                properties.setProperty(key + ".password", credentials.getPasswordAsString());
            }
        }
        File file = file();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "Password safe of the host");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        file.setReadable(false, false);
        file.setReadable(true, true);
        file.setWritable(false, false);
        file.setWritable(true, true);
    }

    public void setPassword(CredentialAttributes attributes, String password) {
        set(attributes, password == null ? null : new Credentials(attributes.getUserName(), password));
    }
}
