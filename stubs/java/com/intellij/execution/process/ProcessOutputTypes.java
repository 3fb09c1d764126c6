// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the kinds of process output.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/** Keys telling which stream a piece of process output came from. */
public final class ProcessOutputTypes {
    public static final Key STDOUT = new Key("stdout");
    public static final Key STDERR = new Key("stderr");
    /** Messages of the host about the process (start, exit code). */
    public static final Key SYSTEM = new Key("system");

    private ProcessOutputTypes() {
    }
}
