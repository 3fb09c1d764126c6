// Stand-in for the IntelliJ Platform API (the host IDE, not available here): action event.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

/**
 * One invocation (or update) of an action. Host side: {@link #createFromDataContext} or the
 * constructor builds one for a data context, a place ("MainMenu", "MainToolbar",
 * "ProjectViewPopup") and a presentation (a copy of the action's template presentation).
 */
public class AnActionEvent {
    private final InputEvent inputEvent;
    private final DataContext dataContext;
    private final String place;
    private final Presentation presentation;
    private final ActionManager actionManager;
    private final int modifiers;

    public AnActionEvent(InputEvent inputEvent, DataContext dataContext, String place,
                         Presentation presentation, ActionManager actionManager, int modifiers) {
        this.inputEvent = inputEvent;
        this.dataContext = dataContext == null ? DataContext.EMPTY_CONTEXT : dataContext;
        this.place = place;
        this.presentation = presentation;
        this.actionManager = actionManager;
        this.modifiers = modifiers;
    }

    public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
        return new AnActionEvent(null, dataContext, place, presentation == null ? new Presentation() : presentation,
                ActionManager.getInstance(), 0);
    }

    public Project getProject() {
        return dataContext.getData(CommonDataKeys.PROJECT);
    }

    public <T> T getData(DataKey<T> key) {
        return dataContext.getData(key);
    }

    public DataContext getDataContext() {
        return dataContext;
    }

    public Presentation getPresentation() {
        return presentation;
    }

    public String getPlace() {
        return place;
    }

    public InputEvent getInputEvent() {
        return inputEvent;
    }

    public ActionManager getActionManager() {
        return actionManager;
    }

    public int getModifiers() {
        return modifiers;
    }
}
