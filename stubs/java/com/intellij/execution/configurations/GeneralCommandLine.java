// Stand-in for the IntelliJ Platform API (the host IDE, not available here): an OS command line.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Executable, parameters, working folder, extra environment and charset of a process to start. */
public class GeneralCommandLine {
    private String exePath;
    private final List<String> parameters = new ArrayList<>();
    private File workDirectory;
    private final Map<String, String> environment = new HashMap<>();
    private Charset charset = Charset.defaultCharset();

    public GeneralCommandLine() {
    }

    public GeneralCommandLine(String... command) {
        this(Arrays.asList(command));
    }

    public GeneralCommandLine(List<String> command) {
        if (!command.isEmpty()) {
            exePath = command.get(0);
            parameters.addAll(command.subList(1, command.size()));
        }
    }

    public String getExePath() {
        return exePath;
    }

    public void setExePath(String exePath) {
        this.exePath = exePath;
    }

    public GeneralCommandLine withExePath(String exePath) {
        setExePath(exePath);
        return this;
    }

    public void addParameter(String parameter) {
        parameters.add(parameter);
    }

    public void addParameters(String... parameters) {
        this.parameters.addAll(Arrays.asList(parameters));
    }

    public GeneralCommandLine withParameters(String... parameters) {
        addParameters(parameters);
        return this;
    }

    /**
     * The list is unmodifiable, unlike the platform's getParametersList, which returns a
     * ParametersList that callers may change in place; here parameters can only be added through
     * addParameter, addParameters and withParameters.
     */
    public List<String> getParametersList() {
        return Collections.unmodifiableList(parameters);
    }

    public File getWorkDirectory() {
        return workDirectory;
    }

    public void setWorkDirectory(String path) {
        workDirectory = path == null ? null : new File(path);
    }

    public GeneralCommandLine withWorkDirectory(String path) {
        setWorkDirectory(path);
        return this;
    }

    /** Variables added to the parent's environment. */
    public Map<String, String> getEnvironment() {
        return environment;
    }

    public GeneralCommandLine withEnvironment(String name, String value) {
        environment.put(name, value);
        return this;
    }

    public Charset getCharset() {
        return charset;
    }

    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    public GeneralCommandLine withCharset(Charset charset) {
        setCharset(charset);
        return this;
    }

    /** Executable and parameters; each starts the returned list. */
    public List<String> getCommandLineList() {
        List<String> command = new ArrayList<>();
        if (exePath != null) {
            command.add(exePath);
        }
        command.addAll(parameters);
        return command;
    }

    /** The command for display: parts with spaces are quoted. */
    public String getCommandLineString() {
        StringBuilder text = new StringBuilder();
        for (String part : getCommandLineList()) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(part.isEmpty() || part.contains(" ") ? '"' + part + '"' : part);
        }
        return text.toString();
    }

    /** Starts the process. */
    public Process createProcess() throws ExecutionException {
        if (exePath == null || exePath.isEmpty()) {
            throw new ExecutionException("Cannot start process: the executable is not specified");
        }
        if (workDirectory != null && !workDirectory.isDirectory()) {
            throw new ExecutionException("Cannot start process: the working directory " + workDirectory + " does not exist");
        }
        ProcessBuilder builder = new ProcessBuilder(getCommandLineList()).directory(workDirectory);
        // The child always inherits this process's whole environment plus these entries. The
        // platform class can also pick the parent environment, or drop it, through its parent
        // environment type; this stub has no such setting.
        builder.environment().putAll(environment);
        try {
            return builder.start();
        } catch (IOException e) {
            throw new ExecutionException("Cannot run program \"" + exePath + "\": " + e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return getCommandLineString();
    }
}
