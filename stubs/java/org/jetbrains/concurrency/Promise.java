// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a promise.
package org.jetbrains.concurrency;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

/** A value that becomes available later (or an error). */
public interface Promise<T> {
    /** State of a promise. */
    enum State {
        PENDING, SUCCEEDED, REJECTED
    }

    State getState();

    Promise<T> onSuccess(Consumer<? super T> handler);

    Promise<T> onError(Consumer<? super Throwable> handler);

    Promise<T> onProcessed(Consumer<? super T> handler);

    <R> Promise<R> then(Function<? super T, ? extends R> function);

    /** Waits for the value; an error is rethrown (wrapped unless unchecked). */
    T blockingGet(int timeout, TimeUnit unit) throws TimeoutException;

    static <T> Promise<T> resolve(T value) {
        AsyncPromise<T> promise = new AsyncPromise<>();
        promise.setResult(value);
        return promise;
    }
}
