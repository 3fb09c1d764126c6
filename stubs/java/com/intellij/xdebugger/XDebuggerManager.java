// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the project's debugger manager.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.xdebugger.impl.XDebugSessionImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts debug sessions of a project and keeps those still running. */
public class XDebuggerManager {
    private static final Key<XDebuggerManager> KEY = Key.create("XDebuggerManager");
    private final List<XDebugSession> sessions = new CopyOnWriteArrayList<>();

    public static synchronized XDebuggerManager getInstance(Project project) {
        XDebuggerManager manager = project == null ? null : project.getUserData(KEY);
        if (manager == null) {
            manager = new XDebuggerManager();
            if (project != null) {
                project.putUserData(KEY, manager);
            }
        }
        return manager;
    }

    /**
     * Creates a session, has the starter create its process, sets the session up (console,
     * content, editors provider) and tells the process with {@code sessionInitialized()}.
     */
    public XDebugSession startSession(ExecutionEnvironment environment, XDebugProcessStarter starter)
            throws ExecutionException {
        XDebugSessionImpl session = new XDebugSessionImpl(environment);
        XDebugProcess process = starter.start(session);
        session.init(process);
        sessions.add(session);
        process.getProcessHandler().addProcessListener(new ProcessAdapter() {
            @Override
            public void processTerminated(ProcessEvent event) {
                sessions.remove(session);
            }
        });
        process.sessionInitialized();
        return session;
    }

    public XDebugSession[] getDebugSessions() {
        return sessions.toArray(new XDebugSession[0]);
    }
}
