/*
 * Supplies TrackerSettings for injection from three untyped providers yielding an EventProcessor,
 * a TimeController and a Session, and builds a fresh instance on every get.
 */
package providers;

import app.inject.EventProcessor;
import app.session.Session;
import app.time.TimeController;

public final class ScannerFactory implements javax.inject.Provider {

  private final javax.inject.Provider firstProvider;

  private final javax.inject.Provider secondProvider;

  private final javax.inject.Provider thirdProvider;

  public ScannerFactory(
      javax.inject.Provider first,
      javax.inject.Provider second,
      javax.inject.Provider third) {
    this.firstProvider = first;
    this.secondProvider = second;
    this.thirdProvider = third;
  }

  @Override
  public TrackerSettings get() {
    // The casts map providers by position, so passing them in another order fails here with
    // ClassCastException.
    return create((EventProcessor) this.firstProvider.get(), (TimeController) this.secondProvider.get(),
        (Session) this.thirdProvider.get());
  }

  /**
   * Usable without providers when the three values are already at hand.
   */
  public static TrackerSettings create(EventProcessor eventslog,
      TimeController time, Session session) {
    return new TrackerSettings(eventslog, time, session);
  }

  public static ScannerFactory of(
      javax.inject.Provider first,
      javax.inject.Provider second, javax.inject.Provider third) {
    return new ScannerFactory(first, second, third);
  }
}
