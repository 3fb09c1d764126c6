// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the message bus.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Publish/subscribe by {@link Topic}: {@link #syncPublisher} returns a proxy that calls every
 * handler subscribed through {@link #connect()} in the calling thread.
 */
public class MessageBus implements Disposable {
    private final Map<Topic<?>, List<Object>> handlers = new ConcurrentHashMap<>();

    public MessageBusConnection connect() {
        return new MessageBusConnection(this);
    }

    /**
     * The parent is ignored in this stub; in the IntelliJ Platform, disposing the parent also
     * disconnects the connection.
     */
    public MessageBusConnection connect(Disposable parent) {
        return connect();
    }

    <L> void add(Topic<L> topic, L handler) {
        handlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
    }

    void remove(Object handler) {
        handlers.values().forEach(list -> list.remove(handler));
    }

    @SuppressWarnings("unchecked")
    public <L> L syncPublisher(Topic<L> topic) {
        Class<L> type = topic.getListenerClass();
        return (L) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    default: return "publisher(" + topic + ")";
                }
            }
            for (Object handler : handlers.getOrDefault(topic, List.of())) {
                try {
                    method.invoke(handler, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            return null;
        });
    }

    @Override
    public void dispose() {
        handlers.clear();
    }
}
