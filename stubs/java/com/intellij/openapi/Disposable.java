// Stand-in for the IntelliJ Platform API (the host IDE, not available here): Disposable.
package com.intellij.openapi;

/** Something that releases its resources when its owner goes away. */
public interface Disposable {
    void dispose();
}
