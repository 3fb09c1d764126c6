// Stand-in for the IntelliJ Platform API (the host IDE, not available here): persisted component.
package com.intellij.openapi.components;

/**
 * A service whose state {@code T} the host saves to and loads from the XML file named by its
 * {@link State} annotation (see {@link com.intellij.openapi.application.Application#saveSettings()}).
 */
public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);

    default void noStateLoaded() {
    }
}
