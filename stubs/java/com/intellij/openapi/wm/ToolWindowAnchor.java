// Stand-in for the IntelliJ Platform API (the host IDE, not available here): tool-window side.
package com.intellij.openapi.wm;

/** The side of the frame a tool window sits on. */
public enum ToolWindowAnchor {
    TOP, LEFT, BOTTOM, RIGHT;

    /** "left", "right", "top" or "bottom" (as in plugin.xml); BOTTOM for anything else. */
    public static ToolWindowAnchor fromText(String text) {
        for (ToolWindowAnchor anchor : values()) {
            if (anchor.name().equalsIgnoreCase(text)) {
                return anchor;
            }
        }
        return BOTTOM;
    }
}
