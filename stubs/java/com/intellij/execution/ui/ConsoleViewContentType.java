// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the kinds of console text.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;

import java.awt.Color;

/** A kind of console text and the colour it is shown in (null: the text pane's own colour). */
public class ConsoleViewContentType {
    public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT", null);
    public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT", new Color(0xCC, 0x22, 0x22));
    public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT", Color.GRAY);

    private final String name;
    private final Color foreground;

    public ConsoleViewContentType(String name, Color foreground) {
        this.name = name;
        this.foreground = foreground;
    }

    public Color getForeground() {
        return foreground;
    }

    /** The type process output of the given kind ({@link ProcessOutputTypes}) is shown as. */
    public static ConsoleViewContentType getConsoleViewType(Key processOutputType) {
        if (processOutputType == ProcessOutputTypes.STDERR) {
            return ERROR_OUTPUT;
        }
        return processOutputType == ProcessOutputTypes.SYSTEM ? SYSTEM_OUTPUT : NORMAL_OUTPUT;
    }

    @Override
    public String toString() {
        return name;
    }
}
