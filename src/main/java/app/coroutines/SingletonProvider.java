/*
 * Provider that returns a new DispatcherProvider on every get(), while the provider itself is one
 * instance, created lazily by the nested holder class.
 */
package app.coroutines;

import javax.inject.Provider;

public final class SingletonProvider implements Provider<DispatcherProvider> {
  @Override
  public DispatcherProvider get() {
    return newInstance();
  }

  public static SingletonProvider getInstance() {
    return Holder.INSTANCE;
  }

  public static DispatcherProvider newInstance() {
    return new DispatcherProvider();
  }

  private static final class Holder {
    private static final SingletonProvider INSTANCE = new SingletonProvider();
  }
}
