/*
 * Tree cell renderer that shows a status icon for nodes holding a JobVersionInfo. Completed,
 * failed and running jobs each get their own icon, and every other status gets a shared one. Other
 * nodes, the root and nodes with empty text keep the rendering set by the superclass.
 */
package com.huawei.modelarts.util;

import com.huawei.modelarts.instance.explorer.JobVersionInfo;
import com.huawei.modelarts.instance.train.TrainingJobStatus;
import com.intellij.openapi.util.IconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.commons.lang.StringUtils;

public class MyNodeTree extends DefaultTreeCellRenderer {
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                                                  int row, boolean hasFocus) {
        // The superclass call sets the text and default icon first; the early returns below keep
        // them when no status icon applies.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (sel) {
            setForeground(getTextSelectionColor());
        } else {
            setForeground(getTextNonSelectionColor());
        }
        // The tree model must hold DefaultMutableTreeNode values, or this cast throws
        // ClassCastException.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        if (StringUtils.isEmpty(node.toString())) {
            return this;
        }
        if (node.isRoot()) {
            return this;
        }
        if (node.getUserObject() instanceof JobVersionInfo){
            return setIcon((JobVersionInfo) node.getUserObject());
        } else {
            return this;
        }
    }

    private Component setIcon(JobVersionInfo jobVersionInfo) {
        if (jobVersionInfo == null) {
            return this;
        }

        // Enum valueOf needs the status string to match a constant name exactly, and throws
        // IllegalArgumentException otherwise, or NullPointerException for null.
        TrainingJobStatus jobStatus = TrainingJobStatus.valueOf(jobVersionInfo.getStatus());
        switch (jobStatus) {
            case JOBSTAT_COMPLETED:
                setIcon(IconLoader.getIcon("/icons/testPassed.svg"));
                break;
            case JOBSTAT_FAILED:
                setIcon(IconLoader.getIcon("/icons/testError.svg"));
                break;
            case JOBSTAT_RUNNING:
                setIcon(IconLoader.getIcon("/icons/running.png"));
                break;
            // Any other status constant gets the testFailed icon.
            default:
                setIcon(IconLoader.getIcon("/icons/testFailed.svg"));
                break;
        }
        return this;
    }
}
