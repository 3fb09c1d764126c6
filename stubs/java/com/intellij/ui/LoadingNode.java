// Stand-in for the IntelliJ Platform API (the host IDE, not available here): "loading..." tree node.
package com.intellij.ui;

import javax.swing.tree.DefaultMutableTreeNode;

/** A placeholder tree node shown while children load. */
public class LoadingNode extends DefaultMutableTreeNode {
    public LoadingNode() {
        super("loading...", false);
    }
}
