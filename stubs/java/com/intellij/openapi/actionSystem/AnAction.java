// Stand-in for the IntelliJ Platform API (the host IDE, not available here): an action.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

/** A menu/toolbar action; its template presentation holds the texts and icon it was declared with. */
public abstract class AnAction {
    private final Presentation templatePresentation = new Presentation();

    public AnAction() {
    }

    public AnAction(Icon icon) {
        this(null, null, icon);
    }

    public AnAction(String text) {
        this(text, null, null);
    }

    public AnAction(String text, String description, Icon icon) {
        templatePresentation.setText(text);
        templatePresentation.setDescription(description);
        templatePresentation.setIcon(icon);
    }

    public abstract void actionPerformed(AnActionEvent e);

    /** Brings {@code e.getPresentation()} up to date; does nothing unless overridden. */
    public void update(AnActionEvent e) {
    }

    public final Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    public String getTemplateText() {
        return templatePresentation.getText();
    }

    @Override
    public String toString() {
        return String.valueOf(templatePresentation.getText());
    }
}
