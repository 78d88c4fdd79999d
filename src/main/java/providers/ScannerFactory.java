package providers;

import app.inject.EventProcessor;
import session.Session;
import time.TimeController;

/**
 * Each get() resolves all three providers and returns a new TrackerSettings.
 */
public final class ScannerFactory implements y5.a_2 {

  private final y5.a_2 firstProvider;

  private final y5.a_2 secondProvider;

  private final y5.a_2 thirdProvider;

  public ScannerFactory(
      y5.a_2 first,
      y5.a_2 second,
      y5.a_2 third) {
    this.firstProvider = first;
    this.secondProvider = second;
    this.thirdProvider = third;
  }

  @Override
  public TrackerSettings get() {
    // The provider order must match the casts: first is EventProcessor, second TimeController,
    // third Session.
    return create((EventProcessor) this.firstProvider.get(), (TimeController) this.secondProvider.get(),
        (Session) this.thirdProvider.get());
  }

  public static TrackerSettings create(EventProcessor eventslog,
      TimeController time, Session session) {
    return new TrackerSettings(eventslog, time, session);
  }

  public static ScannerFactory of(
      y5.a_2 first,
      y5.a_2 second, y5.a_2 third) {
    return new ScannerFactory(first, second, third);
  }
}
