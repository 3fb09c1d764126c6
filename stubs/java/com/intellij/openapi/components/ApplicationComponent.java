// Stand-in for the IntelliJ Platform API (the host IDE, not available here): application component.
package com.intellij.openapi.components;

/** A component the host creates at start-up and initialises with {@link #initComponent()}. */
public interface ApplicationComponent {
    default void initComponent() {
    }

    default void disposeComponent() {
    }
}
