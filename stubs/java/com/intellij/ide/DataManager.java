// Stand-in for the IntelliJ Platform API (the host IDE, not available here): current data context.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

import java.awt.Component;
import java.util.function.Supplier;

/**
 * Gives the data context of the host's current focus/selection. Host side:
 * {@link #setDataContextProvider(Supplier)} (e.g. project + the project tree's selected files).
 */
public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    private volatile Supplier<DataContext> provider = () -> DataContext.EMPTY_CONTEXT;

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public void setDataContextProvider(Supplier<DataContext> provider) {
        this.provider = provider;
    }

    public DataContext getDataContext() {
        DataContext context = provider.get();
        return context == null ? DataContext.EMPTY_CONTEXT : context;
    }

    public DataContext getDataContext(Component component) {
        return getDataContext();
    }
}
