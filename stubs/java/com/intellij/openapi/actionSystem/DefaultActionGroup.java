// Stand-in for the IntelliJ Platform API (the host IDE, not available here): group of fixed actions.
package com.intellij.openapi.actionSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Host side: a group whose children are added with {@link #add(AnAction)} (plugin.xml groups). */
public class DefaultActionGroup extends ActionGroup {
    private final List<AnAction> children = new CopyOnWriteArrayList<>();

    public DefaultActionGroup() {
    }

    public DefaultActionGroup(String text, boolean popup) {
        super(text, popup);
    }

    public void add(AnAction action) {
        children.add(action);
    }

    public void remove(AnAction action) {
        children.remove(action);
    }

    @Override
    public AnAction[] getChildren(AnActionEvent e) {
        return children.toArray(new AnAction[0]);
    }
}
