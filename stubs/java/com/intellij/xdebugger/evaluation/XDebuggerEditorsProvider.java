// Stand-in for the IntelliJ Platform API (the host IDE, not available here): what the debugger edits expressions in.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.fileTypes.FileType;

/** Gives the file type of the debugger's expression editors; the session asks for it once at start. */
public abstract class XDebuggerEditorsProvider {
    public abstract FileType getFileType();
}
