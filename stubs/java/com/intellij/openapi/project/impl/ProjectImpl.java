// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a plain project.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;

/** Host side: {@code new ProjectImpl(name, basePath)} for a project folder, with its own message bus. */
public class ProjectImpl extends UserDataHolderBase implements Project {
    private final String name;
    private final String basePath;
    private final MessageBus messageBus = new MessageBus();
    private volatile boolean disposed;

    public ProjectImpl(String name, String basePath) {
        this.name = name;
        this.basePath = basePath;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    @Override
    public MessageBus getMessageBus() {
        return messageBus;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        messageBus.dispose();
    }

    @Override
    public String toString() {
        return "Project(" + name + ")";
    }
}
