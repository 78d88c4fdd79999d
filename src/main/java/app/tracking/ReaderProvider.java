/*
 * Builds EventLogger objects for dependency injection from two untyped providers, one yielding an
 * EventProcessor and one a TimeController.
 */
package app.tracking;

import app.inject.EventProcessor;
import app.time.TimeController;

public final class ReaderProvider implements javax.inject.Provider {

  private final javax.inject.Provider evprov;
  private final javax.inject.Provider timeprov;

  public ReaderProvider(javax.inject.Provider evprovv,
      javax.inject.Provider timeprovv) {
    evprov = evprovv;
    timeprov = timeprovv;
  }

  @Override
  public EventLogger get() {
    // Each call resolves both providers afresh and casts their results; a provider of the wrong
    // type throws ClassCastException here.
    return create((EventProcessor) evprov.get(), (TimeController) timeprov.get());
  }

  public static EventLogger create(EventProcessor evprov,
      TimeController timeprov) {
    // Lets callers build a logger directly from values they already hold.
    return new EventLogger(evprov, timeprov);
  }

  public static ReaderProvider of(javax.inject.Provider evprov,
      javax.inject.Provider timeprov) {
    return new ReaderProvider(evprov, timeprov);
  }
}
