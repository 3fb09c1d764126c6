// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a Settings page with an id.
package com.intellij.openapi.options;

/** A {@link Configurable} with a stable id. */
public interface SearchableConfigurable extends Configurable {
    String getId();
}
