// Stand-in for the IntelliJ Platform API (the host IDE, not available here): typed data-context key.
package com.intellij.openapi.actionSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A typed key into a {@link DataContext}; one instance per name. */
public final class DataKey<T> {
    private static final Map<String, DataKey<?>> KEYS = new ConcurrentHashMap<>();

    private final String name;

    private DataKey(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public static <T> DataKey<T> create(String name) {
        return (DataKey<T>) KEYS.computeIfAbsent(name, DataKey::new);
    }

    public String getName() {
        return name;
    }

    public T getData(DataContext context) {
        return context == null ? null : context.getData(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
