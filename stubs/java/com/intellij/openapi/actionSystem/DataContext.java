// Stand-in for the IntelliJ Platform API (the host IDE, not available here): data context.
package com.intellij.openapi.actionSystem;

import java.util.HashMap;
import java.util.Map;

/**
 * What an action sees of the place it was invoked from (project, selected files, ...).
 * Host side: build one with {@link #of(Map)}, e.g.
 * {@code DataContext.of(Map.of(CommonDataKeys.PROJECT, project, CommonDataKeys.VIRTUAL_FILE_ARRAY, files))}.
 */
public interface DataContext {
    DataContext EMPTY_CONTEXT = of(Map.of());

    <T> T getData(DataKey<T> key);

    /** A context holding the given values (copied). */
    @SuppressWarnings("unchecked")
    static DataContext of(Map<DataKey<?>, ?> values) {
        Map<DataKey<?>, Object> copy = new HashMap<>(values);
        return new DataContext() {
            @Override
            public <T> T getData(DataKey<T> key) {
                return (T) copy.get(key);
            }
        };
    }
}
