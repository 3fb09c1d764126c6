// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the state of a paused debug process.
package com.intellij.xdebugger.frame;

/** Where a paused debug process stopped (the stand-in keeps no stack frames). */
public abstract class XSuspendContext {
}
