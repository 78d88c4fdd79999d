/*
 * Executor that runs each task at once on the calling thread and skips null tasks. One shared
 * instance is exposed as INSTANCE.
 */
package app.http;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
    @Override
    public final void execute(Runnable command) {
        if (command != null) {
            command.run();
        }
    }

    public static final DirectExecutor INSTANCE = new DirectExecutor();
}
