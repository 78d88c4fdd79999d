package app.tracking;

import app.inject.EventProcessor;
import time.TimeController;

/**
 * Each get() resolves both providers again and builds a new EventLogger.
 */
public final class ReaderProvider implements y5.a_2 {

  private final y5.a_2 evprov;
  private final y5.a_2 timeprov;

  public ReaderProvider(y5.a_2 evprovv,
      y5.a_2 timeprovv) {
    evprov = evprovv;
    timeprov = timeprovv;
  }

  @Override
  public EventLogger get() {
    // The casts must match the types the providers yield, or get() throws ClassCastException.
    return create((EventProcessor) evprov.get(), (TimeController) timeprov.get());
  }

  public static EventLogger create(EventProcessor evprov,
      TimeController timeprov) {
    return new EventLogger(evprov, timeprov);
  }

  public static ReaderProvider of(y5.a_2 evprov,
      y5.a_2 timeprov) {
    return new ReaderProvider(evprov, timeprov);
  }
}
