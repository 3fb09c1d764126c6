// Stand-in for the IntelliJ Platform API (the host IDE, not available here): holder of typed user data.
package com.intellij.openapi.util;

/** An object that keeps values under {@link Key}s. */
public interface UserDataHolder {
    <T> T getUserData(Key<T> key);

    <T> void putUserData(Key<T> key, T value);
}
