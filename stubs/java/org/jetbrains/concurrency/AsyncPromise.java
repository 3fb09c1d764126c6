// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a settable promise.
package org.jetbrains.concurrency;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

/** A promise completed by {@link #setResult} or {@link #setError}; backed by a CompletableFuture. */
public class AsyncPromise<T> implements Promise<T> {
    private final CompletableFuture<T> future = new CompletableFuture<>();

    public void setResult(T result) {
        future.complete(result);
    }

    public boolean setError(Throwable error) {
        return future.completeExceptionally(error);
    }

    /**
     * A message is wrapped in a plain RuntimeException in this stub, whereas the IntelliJ Platform
     * wraps it in its own message error type, so code that checks the error's class sees a
     * different one here.
     */
    public boolean setError(String message) {
        return setError(new RuntimeException(message));
    }

    public boolean cancel() {
        return future.cancel(false);
    }

    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public State getState() {
        return !future.isDone() ? State.PENDING : future.isCompletedExceptionally() ? State.REJECTED : State.SUCCEEDED;
    }

    @Override
    public Promise<T> onSuccess(Consumer<? super T> handler) {
        future.thenAccept(handler);
        return this;
    }

    @Override
    public Promise<T> onError(Consumer<? super Throwable> handler) {
        future.whenComplete((value, error) -> {
            if (error != null) {
                handler.accept(error instanceof java.util.concurrent.CompletionException ? error.getCause() : error);
            }
        });
        return this;
    }

    @Override
    public Promise<T> onProcessed(Consumer<? super T> handler) {
        future.whenComplete((value, error) -> handler.accept(value));
        return this;
    }

    @Override
    public <R> Promise<R> then(Function<? super T, ? extends R> function) {
        AsyncPromise<R> next = new AsyncPromise<>();
        future.whenComplete((value, error) -> {
            if (error != null) {
                next.setError(error);
            } else {
                try {
                    next.setResult(function.apply(value));
                } catch (Throwable t) {
                    next.setError(t);
                }
            }
        });
        return next;
    }

    @Override
    public T blockingGet(int timeout, TimeUnit unit) throws TimeoutException {
        try {
            return future.get(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CancellationException("Interrupted");
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        }
    }
}
