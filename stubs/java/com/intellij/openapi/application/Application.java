// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the application.
package com.intellij.openapi.application;

import com.intellij.configurationStore.XmlSerializer;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

/**
 * The application: EDT and pooled-thread execution, and the service registry.
 * <p>
 * Host side: {@link #registerService(Class, Object)} registers a service instance;
 * {@link #getService(Class)} returns it, or creates one with the no-arg constructor on first use.
 * Either way a {@link PersistentStateComponent} gets its state loaded from
 * {@code <config>/options/<storage file>}; {@link #saveSettings()} writes all of them back.
 */
public class Application {
    private static final Logger LOG = Logger.getInstance(Application.class);

    private final AtomicInteger threadCount = new AtomicInteger();

    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ApplicationPool-" + threadCount.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * The modality state is ignored and the runnable is always queued on the Swing event queue,
     * whereas the IntelliJ Platform holds it back while a modal dialog that the state excludes is
     * open.
     */
    public void invokeLater(Runnable runnable, ModalityState state) {
        SwingUtilities.invokeLater(runnable);
    }

    public void invokeAndWait(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    public void invokeAndWait(Runnable runnable, ModalityState state) {
        invokeAndWait(runnable);
    }

    public boolean isDispatchThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    public Future<?> executeOnPooledThread(Runnable runnable) {
        return pool.submit(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                LOG.error("Pooled task failed", t);
                throw t;
            }
        });
    }

    public <T> Future<T> executeOnPooledThread(Callable<T> callable) {
        return pool.submit(callable);
    }

    /**
     * Runs at once with no lock, whereas the IntelliJ Platform holds the read lock for the call
     * (and, in runWriteAction, the write lock on the EDT).
     */
    public void runReadAction(Runnable runnable) {
        runnable.run();
    }

    public void runWriteAction(Runnable runnable) {
        runnable.run();
    }

    public boolean isHeadlessEnvironment() {
        return java.awt.GraphicsEnvironment.isHeadless();
    }

    /** Host side: registers the instance of a service (its persisted state is loaded now). */
    public <T> void registerService(Class<T> serviceClass, T instance) {
        loadComponentState(instance);
        services.put(serviceClass, instance);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        // Creates any class with a no-arg constructor on first request, whereas the IntelliJ
        // Platform creates only declared or light services.
        if (service == null) {
            try {
                service = serviceClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
            }
            loadComponentState(service);
            services.put(serviceClass, service);
        }
        return (T) service;
    }

    /** Host side: saves the state of every registered {@link PersistentStateComponent}. */
    public void saveSettings() {
        for (Object service : services.values()) {
            File file = storageFile(service);
            if (file == null) {
                continue;
            }
            Object state = ((PersistentStateComponent<?>) service).getState();
            if (state == null) {
                continue;
            }
            Element component = new Element("component");
            component.setAttribute("name", service.getClass().getAnnotation(State.class).name());
            XmlSerializer.serializeObjectInto(state, component);
            Element root = new Element("application");
            root.addContent(component);
            // The file is rewritten to hold only this component, so two services sharing a storage
            // file overwrite each other.
            try (OutputStream out = new FileOutputStream(file)) {
                new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
            } catch (Exception e) {
                LOG.warn("Cannot save " + file, e);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadComponentState(Object service) {
        File file = storageFile(service);
        if (file == null) {
            return;
        }
        PersistentStateComponent component = (PersistentStateComponent) service;
        if (!file.isFile()) {
            component.noStateLoaded();
            return;
        }
        try {
            // Takes the first component element whatever its name attribute, whereas the IntelliJ
            // Platform looks the component up by name.
            Element element = new SAXBuilder().build(file).getRootElement().getChild("component");
            Class<?> stateClass = stateClass(service.getClass());
            if (element != null && stateClass != null) {
                component.loadState(XmlSerializer.deserialize(element, stateClass));
            }
        } catch (Exception e) {
            LOG.warn("Cannot load " + file, e);
        }
    }

    private static File storageFile(Object service) {
        State state = service.getClass().getAnnotation(State.class);
        if (!(service instanceof PersistentStateComponent) || state == null) {
            return null;
        }
        Storage[] storages = state.storages();
        String name = storages.length > 0 && !storages[0].value().isEmpty() ? storages[0].value() : state.name() + ".xml";
        return new File(PathManager.getOptionsPath(), name);
    }

    private static Class<?> stateClass(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType
                        && ((ParameterizedType) t).getRawType() == PersistentStateComponent.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    return arg instanceof Class ? (Class<?>) arg : null;
                }
            }
        }
        return null;
    }
}
