// Stand-in for the IntelliJ Platform API (the host IDE, not available here): action group.
package com.intellij.openapi.actionSystem;

/** An action that holds child actions (a sub-menu when popup). */
public abstract class ActionGroup extends AnAction {
    private boolean popup;

    public ActionGroup() {
    }

    public ActionGroup(String text, boolean popup) {
        super(text);
        this.popup = popup;
    }

    /** The children to show now; {@code e} may be null. */
    public abstract AnAction[] getChildren(AnActionEvent e);

    @Override
    public void actionPerformed(AnActionEvent e) {
    }

    public boolean isPopup() {
        return popup;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }
}
