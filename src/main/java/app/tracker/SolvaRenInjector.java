package app.tracker;

/**
 * Fills SolvaRenImpl's members from the graph.
 */
public final class SolvaRenInjector {
    public static void injectController(SolvaRenImpl instance, TrackerController controller) {
        instance.executor = controller;
    }
}
