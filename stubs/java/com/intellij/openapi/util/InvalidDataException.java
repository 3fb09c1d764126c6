// Stand-in for the IntelliJ Platform API (the host IDE, not available here): bad stored data.
package com.intellij.openapi.util;

/** Stored settings that cannot be read. */
public class InvalidDataException extends RuntimeException {
    public InvalidDataException() {
    }

    public InvalidDataException(String message) {
        super(message);
    }

    public InvalidDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
