// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the open project.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

/** An open project; the host implements it (see {@link com.intellij.openapi.project.impl.ProjectImpl}). */
public interface Project extends Disposable, UserDataHolder {
    String getName();

    String getBasePath();

    MessageBus getMessageBus();

    boolean isDisposed();
}
