// Stand-in for the IntelliJ Platform API (the host IDE, not available here): tree helpers.
package com.intellij.util.ui.tree;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/** Tree helpers. */
public class TreeUtil {
    /** Selects {@code path} and scrolls it into view. */
    public static void selectPath(JTree tree, TreePath path) {
        if (path == null) {
            return;
        }
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }
}
