package wakelock;

import android.os.PowerManager;

import javax.inject.Provider;

/**
 * Turns a Provider that yields a PowerManager into one that yields an AppConfig built from it.
 */
public final class PowerManagerProvider implements Provider {
  private final Provider delegate;

  public PowerManagerProvider(Provider delegate) {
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

  public static PowerManagerProvider wrap(Provider delegate) {
    return new PowerManagerProvider(delegate);
  }
}
