// Stand-in for the IntelliJ Platform API (the host IDE, not available here): consumer.
package com.intellij.util;

/** Accepts a value. */
@FunctionalInterface
public interface Consumer<T> {
    void consume(T t);
}
