// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the handler of an OS process.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/** Pumps an OS process's stdout and stderr to the listeners once {@link #startNotify} is called. */
public class OSProcessHandler extends ProcessHandler {
    private final Process process;
    private final String commandLine;
    private final Charset charset;

    public OSProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
        this(commandLine.createProcess(), commandLine.getCommandLineString(), commandLine.getCharset());
    }

    public OSProcessHandler(Process process, String commandLine, Charset charset) {
        this.process = process;
        this.commandLine = commandLine;
        this.charset = charset == null ? Charset.defaultCharset() : charset;
    }

    public Process getProcess() {
        return process;
    }

    public String getCommandLine() {
        return commandLine;
    }

    public Charset getCharset() {
        return charset;
    }

    @Override
    public void startNotify() {
        if (isStartNotified()) {
            return;
        }
        notifyTextAvailable(commandLine + System.lineSeparator(), ProcessOutputTypes.SYSTEM);
        super.startNotify();
        Thread out = pump(process.getInputStream(), ProcessOutputTypes.STDOUT);
        Thread err = pump(process.getErrorStream(), ProcessOutputTypes.STDERR);
        Thread waiter = new Thread(() -> {
            try {
                int code = process.waitFor();
                out.join();
                err.join();
                notifyProcessTerminated(code);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "process waiter: " + commandLine);
        waiter.setDaemon(true);
        waiter.start();
    }

    private Thread pump(InputStream stream, Key outputType) {
        Thread thread = new Thread(() -> {
            char[] buffer = new char[8192];
            try (Reader reader = new InputStreamReader(stream, charset)) {
                for (int n; (n = reader.read(buffer)) >= 0; ) {
                    if (n > 0) {
                        notifyTextAvailable(new String(buffer, 0, n), outputType);
                    }
                }
            } catch (IOException e) {
                // The stream closes when the process is killed.
            }
        }, "process output: " + outputType);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    @Override
    protected void destroyProcessImpl() {
        process.descendants().forEach(ProcessHandle::destroy);
        process.destroy();
        if (!isStartNotified()) {
            try {
                notifyProcessTerminated(process.waitFor());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    protected void detachProcessImpl() {
        notifyProcessDetached();
    }

    @Override
    public boolean detachIsDefault() {
        return false;
    }

    @Override
    public OutputStream getProcessInput() {
        return process.getOutputStream();
    }
}
