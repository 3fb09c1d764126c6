// Stand-in for the IntelliJ Platform API (the host IDE, not available here): converter.
package com.intellij.util.containers;

/** Converts a value. */
@FunctionalInterface
public interface Convertor<Src, Dst> {
    Dst convert(Src o);
}
