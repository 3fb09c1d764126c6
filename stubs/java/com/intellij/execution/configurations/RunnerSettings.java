// Stand-in for the IntelliJ Platform API (the host IDE, not available here): per-runner settings of a run configuration.
package com.intellij.execution.configurations;

/** Settings a program runner keeps for a configuration (none are kept here). */
public interface RunnerSettings {
}
