/*
 * Declares a cancellable task: request cancellation, block until it finishes, or fetch its result.
 */
package com.quaridor.oursurat.cropimage;

import java.util.concurrent.ExecutionException;

public interface Cancelable<T> {
    public boolean requestCancel();
    public void await() throws InterruptedException;
    public T get() throws InterruptedException, ExecutionException;
}
