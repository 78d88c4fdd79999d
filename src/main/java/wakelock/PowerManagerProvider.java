package wakelock;

import android.os.PowerManager;

import provider.Provider2;

/**
 * Turns a Provider2 that yields a PowerManager into one that yields an AppConfig built from it.
 */
public final class PowerManagerProvider implements Provider2 {
  private final Provider2 delegate;

  public PowerManagerProvider(Provider2 delegate) {
    this.delegate = delegate;
  }

  @Override
  public AppConfig get() {
    // The delegate's value must be a PowerManager, or this cast throws ClassCastException.
    return create((PowerManager) delegate.get());
  }

  public static AppConfig create(PowerManager delegate) {
    return new AppConfig(delegate);
  }

  public static PowerManagerProvider wrap(Provider2 delegate) {
    return new PowerManagerProvider(delegate);
  }
}
