/*
 * Hands out the direct executor, so submitted tasks run on the calling thread.
 */
package app.http;

import java.util.concurrent.Executor;

public final class DefaultExecutorProvider implements ExecutorProvider {
    private Executor executor = DirectExecutor.INSTANCE;

    @Override
    public Executor getExecutor() {
        return this.executor;
    }
}
