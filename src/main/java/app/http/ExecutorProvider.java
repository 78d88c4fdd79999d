/*
 * Abstraction for supplying the Executor that runs work.
 */
package app.http;

import java.util.concurrent.Executor;

public interface ExecutorProvider {
    Executor getExecutor();
}
