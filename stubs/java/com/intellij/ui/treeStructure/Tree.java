// Stand-in for the IntelliJ Platform API (the host IDE, not available here): tree component.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/** A JTree that starts with an empty root (not Swing's sample data). */
public class Tree extends JTree {
    public Tree() {
        this(new DefaultTreeModel(new DefaultMutableTreeNode()));
    }

    public Tree(TreeModel model) {
        super(model);
    }
}
