/*
 * Starts an IntelliJ debug session for a run profile and lets a subclass supply the debug process
 * for it. doExecute asks XDebuggerManager for a session, and the session's starter calls
 * initDebugProcess with the environment's run profile cast to T. The session is then reported as
 * paused and its content descriptor is returned.
 */
package com.huawei.modelarts.config.debug;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.GenericProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.frame.XSuspendContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DebuggerRunner<T extends RunProfile> extends GenericProgramRunner {
    public  static String DEBUG_ID= "ModelArts Debugger";
    @NotNull
    @Override
    public String getRunnerId() {
        return DEBUG_ID;
    }
    /**
     * Called once per session from the starter in doExecute. The run config it gets is the
     * environment's profile cast unchecked to T, so a subclass's canRun has to accept only
     * profiles of type T.
     */
    protected abstract @NotNull XDebugProcess initDebugProcess(@NotNull XDebugSession session, T runConfig) throws ExecutionException;

    @Override
    protected @Nullable
    RunContentDescriptor doExecute(@NotNull RunProfileState state, @NotNull ExecutionEnvironment environment) throws ExecutionException {
        RunProfile runProfile = environment.getRunProfile();
        XDebugSession debugSession = XDebuggerManager.getInstance(environment.getProject()).
                startSession(environment, new XDebugProcessStarter() {
                    @Override
                    public @NotNull XDebugProcess start(@NotNull XDebugSession session) throws ExecutionException {
                        return initDebugProcess(session, (T)runProfile);
                    }
                });
        // Reports the new session as suspended at an empty suspend context before its content
        // descriptor is returned.
        debugSession.positionReached(new XSuspendContext() {});
        return debugSession.getRunContentDescriptor();
    }
}
